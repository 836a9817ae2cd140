package com.garretor.segurapp.guard.util;

import android.location.Location;

/**
 * This class wraps a {@link android.location.Location} received from Android.
 */
public class UnfilteredLocation {

    private Location location;

    /**
     * Stores the given location as is, null included.
     */
    public UnfilteredLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
