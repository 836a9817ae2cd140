/*
 * Formats seconds as HH:MM:SS: 3725 gives 01:02:05, and hours never wrap, so 90000 gives 25:00:00.
 */
package app.time;

public class DurationFormat {

    public static String formatDuration(Integer duration) {
        return formatDuration(Long.valueOf(duration));
    }

    public static String formatDuration(Long duration) {
        return String.format(
                "%02d:%02d:%02d",
                duration / 3600,
                duration % 3600 / 60,
                duration % 60);
    }
}
