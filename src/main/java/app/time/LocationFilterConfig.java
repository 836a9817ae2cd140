package app.time;

import app.data.AppData;
import app.enums.ConfigParam;

/**
 * Limits come from config. getMaxWeakLocations sets the weak-location buffer size, which is
 * separate from the base class's own G_MIN_SATELLITES check.
 */
public class LocationFilterConfig extends LocationFilter {
    /**
     * When appData does not contain the entries, use the following defaults.
     */
    private Float maxAccuracy = null;
    private Integer maxWeakLocations = null;

    /**
     * @param appData AppData instance.
     */
    public LocationFilterConfig(AppData appData, ConfigParam maxAccuracy, ConfigParam maxWeakLocations) {
        super(appData);
        this.maxAccuracy = appData.getFloat(maxAccuracy, 20f);
        // Default of 5.
        this.maxWeakLocations = appData.getInteger(maxWeakLocations, 5);
    }

    @Override
    public float getMaxSpeed() {
        // This is compared with speeds in m/s, so 56 is about 201.6 km/h.
        return 56;
    }

    @Override
    public float getMaxAccuracy() {
        return this.maxAccuracy;
    }

    @Override
    public int getMaxWeakLocations() {
        return this.maxWeakLocations;
    }
}
