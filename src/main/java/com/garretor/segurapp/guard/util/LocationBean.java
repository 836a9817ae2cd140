package com.garretor.segurapp.guard.util;

import android.location.Location;

import java.io.Serializable;

/**
 * Serializable copy of a {@link Location}, so the last fix can be kept in the cache. Accuracy and
 * speed stay null when the fix has none.
 */
public class LocationBean implements Serializable {

    private static final long serialVersionUID = -147013996518676660L;

    private String provider;
    private long time;
    private double latitude;
    private double longitude;
    private Float accuracy;
    private Float speed;

    public LocationBean(Location location) {
        this.provider = location.getProvider();
        this.time = location.getTime();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.hasAccuracy() ? location.getAccuracy() : null;
        this.speed = location.hasSpeed() ? location.getSpeed() : null;
    }

    public Location toLocation() {
        Location location = new Location(provider);
        location.setTime(time);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        if (accuracy != null) {
            location.setAccuracy(accuracy);
        }
        if (speed != null) {
            location.setSpeed(speed);
        }
        return location;
    }
}
