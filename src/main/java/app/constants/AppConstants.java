/*
 * Declares one shared Long constant used by code elsewhere in the app.
 */
package app.constants;

public interface AppConstants {

    public static final Long SERVICE_ID = 65485254L;
}
