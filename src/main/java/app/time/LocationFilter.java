package app.time;

import android.location.Location;
import android.location.LocationProvider;
import android.util.Log;

import app.data.AppData;
import app.enums.ConfigParam;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Drops or defers implausible locations. Subclasses must supply getMaxSpeed, getMaxAccuracy and
 * getMaxWeakLocations, because the base versions throw.
 */
public class LocationFilter {
    private Integer minSatellites;

    /**
     * Last good location received.
     */
    private Location lastLocation;

    /**
     * Last GPS status received.
     */
    private int lastStatus = -1;

    /**
     * @param appData AppData instance.
     */
    public LocationFilter(AppData appData) {
        // A value of 0 disables the satellite-count check in filterLocation.
        this.minSatellites = appData.getInteger(ConfigParam.G_MIN_SATELLITES, 0);
    }

    /**
     * @param previousLocation The previous location.
     * @param currentLocation The current location.
     * @param maxDistance Distances above this value count as zero.
     * @return The distance between the locations.
     */
    public static float filteredDistance(Location previousLocation, Location currentLocation, Float maxDistance) {
        // Returns 0 when there is no previous location, when both report zero speed (a missing
        // speed reads as 0), or when the step exceeds maxDistance. maxDistance must not be null.
        float distance = 0f;
        if (previousLocation != null) {
            distance = previousLocation.distanceTo(currentLocation);
            // Accuracy filter.
            float previousSpeed = previousLocation.getSpeed();
            float currentSpeed = currentLocation.getSpeed();
            if (previousSpeed == 0 && currentSpeed == 0) {
                distance = 0;
            }
            if (distance > maxDistance) {
                distance = 0;
            }
        }
        return distance;
    }

    /**
     * The weak locations.
     */
    private LinkedList<Location> weakLocations;

    /**
     * Buffers rejected locations. Once getMaxWeakLocations() of them are collected, returns the one
     * with the smallest accuracy value and empties the buffer; otherwise returns null. A threshold
     * of 0 discards every weak location.
     */
    private Location pickBestWeakLocation(Location currentLocation) {
        Location bestWeakLocation = null;

        if (getMaxWeakLocations() == 0) {
            // We don't use the weak locations.
            return bestWeakLocation;
        }

        if (weakLocations == null) {
            weakLocations = new LinkedList<Location>();
        }
        weakLocations.add(currentLocation);
        Log.d("GpsUtils", "Adding a new weak location: " + weakLocations.size());
        if (weakLocations.size() >= getMaxWeakLocations()) {
            // Get the weak location with the better accuracy.
            bestWeakLocation = weakLocations.getLast(); // Just to make sure that we have an object.
            Iterator<Location> weakLocationIterator = weakLocations.iterator();
            while (weakLocationIterator.hasNext()) {
                Location weakLocation = weakLocationIterator.next();
                // A location with accuracy beats one without, and ties keep the current pick.
                if (weakLocation.hasAccuracy() && bestWeakLocation.hasAccuracy() &&
                        weakLocation.getAccuracy() < bestWeakLocation.getAccuracy()) {
                    bestWeakLocation = weakLocation;
                } else if (weakLocation.hasAccuracy() && !bestWeakLocation.hasAccuracy()) {
                    bestWeakLocation = weakLocation;
                    Log.d("GpsUtils", "Found a better location.");
                }
            }
            synchronized (weakLocations) {
                weakLocations.clear();
            }
        }
        return bestWeakLocation;
    }

    /**
     * Track distance moved.
     */
    private boolean trackDistance = true;

    /**
     * Accumulates distance traveled.
     */
    private float distanceTravelled;

    /**
     * Must run before lastLocation is replaced, since it measures from the previous good location.
     */
    private void accumulateDistance(Location currentLocation) {
        if (currentLocation != null && this.trackDistance && this.lastLocation != null) {
            this.distanceTravelled += this.lastLocation.distanceTo(currentLocation);
        }
    }

    /**
     * Starts above any threshold, so the satellite check passes while this holds its initial
     * value.
     */
    private int satellites = Integer.MAX_VALUE;

    /**
     * Filter function for locations.
     * A good location does not have an accuracy higher than the maximum accuracy.
     *
     * @param currentLocation The current location.
     * @return The current location or one of the good sequential weak locations.
     */
    public Location filterLocation(Location currentLocation) {
        // The status, satellite and zero-coordinate checks apply only once a good location exists,
        // so the first location skips them.
        if (lastLocation != null) {
            if (currentLocation != null) {
                // Check the status.
                if (lastStatus == LocationProvider.OUT_OF_SERVICE ||
                        lastStatus == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    Log.w("GpsUtils", "The provider is not available so it is most likely a bad location. Status: " +
                            lastStatus);
                    currentLocation = null;
                }
            }

            if (currentLocation != null &&
                    minSatellites != 0 && satellites < minSatellites) {
                Log.w("GpsUtils", "The amount of satellites is too low to be a good location: " + satellites);
                currentLocation = null;
            }

            if (currentLocation != null) {
                // Either coordinate being exactly 0.0 rejects the location, including real points
                // on the equator or the prime meridian.
                if (currentLocation.getLatitude() == 0.0 ||
                        currentLocation.getLongitude() == 0.0) {
                    Log.w("GpsUtils", "A wrong location was received, 0.0 latitude and 0.0 longitude... ");
                    currentLocation = null;
                }
            }
        }

        // A location without accuracy reads as 0 and passes this check.
        if (currentLocation != null && currentLocation.getAccuracy() > getMaxAccuracy()) {
            Log.w("GpsUtils", String.format("A weak location was received, lots of inaccuracy... (%f is more then max %f)",
                    currentLocation.getAccuracy(), getMaxAccuracy()));
            currentLocation = pickBestWeakLocation(currentLocation);
        }

        float currentSpeed = 0;
        if (currentLocation != null) {
            if (currentLocation.hasSpeed()) {
                currentSpeed = currentLocation.getSpeed();
            } else if (lastLocation != null) {
                // Calculate speed on my own.
                try {
                    // Example: 30 m over 1500 ms is 1.5 s, giving 20 m/s. Equal timestamps divide
                    // by zero as floats and yield Infinity or NaN rather than an exception.
                    Float distance = currentLocation.distanceTo(lastLocation);
                    Long time1 = currentLocation.getTime();
                    Long time2 = lastLocation.getTime();
                    Long difference = time1 - time2;
                    BigDecimal timeInSeconds = new BigDecimal(difference)
                            .divide(BigDecimal.valueOf(1000),
                                    6,
                                    BigDecimal.ROUND_HALF_EVEN);

                    currentSpeed = distance / timeInSeconds.floatValue();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }

        // For a moving location whose accuracy radius exceeds the step from the last one, the step
        // cannot be trusted, so the location goes to the weak buffer.
        if (currentLocation != null && lastLocation != null &&
                currentLocation.getAccuracy() > lastLocation.distanceTo(currentLocation) &&
                currentSpeed > 0.499f) {
            Log.w("GpsUtils", String.format("A weak location was received, not quite clear from the previous waypoint... (%f more then max %f)",
                    currentLocation.getAccuracy(), lastLocation.distanceTo(currentLocation)));
            currentLocation = pickBestWeakLocation(currentLocation);
        }

        if (currentLocation != null && lastLocation != null) {
            // An implausible speed sends the location to the weak buffer.
            if (currentSpeed > getMaxSpeed()) {
                Log.w("GpsUtils", "An really high speed of " + currentSpeed + " m/s is probably wrong.");
                currentLocation = pickBestWeakLocation(currentLocation);
            } else {
                // Speeds below 0.499 m/s are stored as 0, so standing still reads as zero.
                currentLocation.setSpeed((currentSpeed < 0.499f) ? 0 : currentSpeed);
            }
        }

        if (currentLocation != null) {
            // Catches provider speeds that skipped the check above, such as on the first location
            // or after a weak pick. Only the speed is dropped, not the location.
            if (currentLocation.getSpeed() > getMaxSpeed()) {
                Log.w("GpsUtils", "A strange speed, a really high speed, probably wrong.");
                currentLocation.removeSpeed();
            }

            Log.d("GpsUtils", "A good location was received.");
            // Any accepted location, including a picked weak one, empties the buffer and becomes
            // lastLocation.
            if (weakLocations != null) {
                weakLocations.clear();
            }

            accumulateDistance(currentLocation);

            // Keep track of the good location.
            lastLocation = currentLocation;
        }

        return currentLocation;
    }

    // ==== Auxiliary methods, provided by subclasses.

    public float getMaxSpeed() {
        // Because these throw, filterLocation fails unless a subclass overrides them.
        throw new NullPointerException();
    }

    public float getMaxAccuracy() {
        throw new NullPointerException();
    }

    public int getMaxWeakLocations() {
        throw new NullPointerException();
    }
}
