/*
 * Picks the location update interval for a device state from values configured in AppData. Four
 * urgent states each read their own setting and fall back to 10000 when it is unset. Every other
 * state reads the general setting and falls back to 30000.
 */
package app.location.sync;

import android.app.Application;

import app.data.AppData;
import app.enums.ConfigParam;
import app.enums.DeviceState;
import app.location.update.UpdateManager;

/**
 * Implementation of {@link app.location.update.UpdateManager.IntervalProvider}.
 * <br>
 *
 *
 */
public class UpdateIntervalProvider implements UpdateManager.IntervalProvider {

    /**
     * Application.
     */
    private Application application;

    /**
     * Default update interval.
     */
    private static final Long DEFAULT_INTERVAL = 30 * 1000L;

    /**
     * Default interval for the alarm, central active, panic and plugged in states.
     */
    private static final Long ALARM_INTERVAL = 10 * 1000L;

    /**
     * Creates a new instance of {@link UpdateIntervalProvider}.
     * @param application Application.
     */
    public UpdateIntervalProvider(Application application) {
        this.application = application;
    }

    @Override
    public long getInterval(DeviceState state) {
        // Each urgent case returns directly, and any unlisted state drops out of the switch to the
        // general interval. A null state throws NullPointerException here.
        switch (state) {
            case CENTRAL_ACTIVE:
                return AppData.getInstance(application)
                        .getLong(ConfigParam.G_LOCATION_UPDATE_INTERVAL_ON_CENTRAL_ACTIVE,
                                ALARM_INTERVAL);

            case PENDING_ALARMS:
                return AppData.getInstance(application)
                        .getLong(ConfigParam.G_LOCATION_UPDATE_INTERVAL_ON_ALARM,
                                ALARM_INTERVAL);

            case PANIC:
                return AppData.getInstance(application)
                        .getLong(ConfigParam.G_LOCATION_UPDATE_INTERVAL_ON_PANIC,
                                ALARM_INTERVAL);

            case PLUGGED_IN:
                return AppData.getInstance(application)
                        .getLong(ConfigParam.G_LOCATION_UPDATE_INTERVAL_ON_PLUGGED_IN,
                                ALARM_INTERVAL);
        }

        // Example: for a state outside the four cases with no stored value, the result is 30000.
        return AppData.getInstance(application).getLong(ConfigParam.G_LOCATION_UPDATE_INTERVAL,
                DEFAULT_INTERVAL);
    }
}
