/*
 * Formats whole numbers with units and converts speeds.
 */
package app.time;

import java.math.BigDecimal;

public class UnitUtils {

    public static String formatWholeNumber(double input) {
        // Truncates toward zero and pads to width 2, so 7.9 gives " 7".
        return String.format("%2d", (int) input);
    }

    public static String formatWithUnit(BigDecimal value, String unit) {
        value = value == null ? BigDecimal.ZERO : value;
        return formatWholeNumber(value.doubleValue()) + " " + unit;
    }

    public static double toKilometersPerHour(double metersPerSecond) {
        // Example: 10 m/s gives 36 km/h.
        return metersPerSecond * 60 * 60 / 1000;
    }

}
