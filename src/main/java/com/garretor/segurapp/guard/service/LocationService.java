/*
 * Foreground service that keeps fused-location updates running for a logged-in guard and passes
 * each usable fix on to the alarm logic and to listeners. onCreate reads GPS thresholds from
 * AppData, starts the data manager, registers a logout receiver and connects a GoogleApiClient;
 * onConnected then builds the LocationRequest and subscribes LocationChangeListener. Each raw fix
 * is posted unfiltered to the bus, run through LocationFilter, and handed to processLocation,
 * which uses LastLocationHolder to decide whether the guard moved before alerting AlertManager and
 * broadcasting. Logout or destruction removes the updates, disconnects the client and unregisters
 * the receiver.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.receiver.LogoutReceiver;
import com.garretor.segurapp.guard.util.BusHolder;
import com.garretor.segurapp.guard.util.LastLocationHolder;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.RoundManager;
import com.garretor.segurapp.guard.util.UnfilteredLocation;

import app.data.AppData;
import app.time.LocationFilter;
import app.time.LocationFilterConfig;
import app.location.update.UpdateManager;
import alarm.AlertManager;
import alarm.GpsAlarm;
import app.enums.ConfigParam;

/**
 * Service handling location events
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private LocationChangeListener locationListener;
    private LocationFilter locationFilter;
    /**
     * Update interval in milliseconds, read in onCreate; the fastest interval is half of it.
     */
    private Long minTime;
    private Long minDistance;
    /**
     * Cap handed to LocationFilter.filteredDistance; it keeps its 1000 default if onCreate stops
     * early.
     */
    private Float maxDistance = 1000f;
    /**
     * Null until the first processed location, which always counts as movement.
     */
    private Boolean moving = null;
    private LogoutReceiver logoutReceiver = null;

    @Override
    public void onCreate() {
        FirebaseCrashlytics.getInstance().log("On Create");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }

        // Without both a session and authentication the service stops itself before any field
        // below is set, which is why onDestroy null-checks the client and the receiver.
        if (!SessionManager.getInstance().isLoggedIn() || !AppData.getInstance(this).isAuthenticated()) {
            this.stopSelf();
            return;
        }

        minTime = AppData.getInstance(this).getLong(ConfigParam.G_GPS_MINIMUM_TIME, 10000L);
        minDistance = AppData.getInstance(this).getLong(ConfigParam.G_GPS_MINIMUM_DISTANCE, 15L);
        maxDistance = AppData.getInstance(this).getFloat(ConfigParam.G_MAX_DISTANCE, 1000f);

        //Forcing init of round manager
        RoundManager.get();
        UpdateManager dataManager = GuardApplication.getDataManager();
        if (!dataManager.isActive()) {
            dataManager.start();
        }
        AlertManager.getInstance();

        // LocationFilterConfig takes its accuracy limit and weak-location count from AppData
        // through these two keys.
        locationFilter = new LocationFilterConfig(AppData.getInstance(this), ConfigParam.G_MINIMUM_ACCURACY,
                ConfigParam.G_MAXIMUM_WEAK_LOCATIONS);

        // On the logout broadcast the service stops itself; onDestroy then removes the updates and
        // unregisters this receiver.
        logoutReceiver = new LogoutReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                FirebaseCrashlytics.getInstance().log("Logout received. Stopping Location Updates.");
                LocationService.this.stopSelf();
                super.onReceive(context, intent);
            }

        };

        locationListener = new LocationChangeListener();

        IntentFilter filter = new IntentFilter(AppData.getLogoutAction(this));
        registerReceiver(logoutReceiver, filter);

        GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(this);
        apiBuilder.addApi(LocationServices.API);
        apiBuilder.addConnectionCallbacks(this);
        apiBuilder.addOnConnectionFailedListener(this);

        // Connecting is asynchronous: the location request is made only once onConnected is called
        // back.
        googleApiClient = apiBuilder.build();

        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        FirebaseCrashlytics.getInstance().log("On Start Command");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }

        // Each start command runs the last stored location through processLocation again, so
        // listeners get a position without waiting for a new fix.
        final Location location = LastLocationHolder.getInstance(getApplicationContext()).getLastLocation();
        if (location != null) {
            processLocation(location);
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    private void processLocation(Location location) {
        if (location != null) {
            // Distance is measured against the stored location before setLastLocation replaces it
            // below; reordering these steps would measure a fix against itself.
            float distance = LocationFilter.filteredDistance(
                    LastLocationHolder.getInstance(getApplicationContext()).getLastLocation(), location, maxDistance);

            if (moving == null) {
                // The first location skips setLastLocation, so it is not stored in the holder by
                // this branch.
                moving = true;
            } else {
                // The holder's return value decides movement; a false result suppresses both the
                // alert and the broadcast.
                moving = LastLocationHolder.getInstance(getApplicationContext()).setLastLocation(location);
            }

            if (moving) {
                AlertManager.getInstance().onLocation(location);
                broadcastLocation(location, distance);
            } else {
                FirebaseCrashlytics.getInstance().log("Guard is standing still, not sending new positions to server.");
            }
            // This runs for every non-null location, whether the guard is moving or not: the GPS
            // alarm ends, and its timer counts again towards the next fix.
            GpsAlarm.getInstance().stop();
            GpsAlarm.getInstance().setActive(true);
        }
    }

    private void broadcastLocation(Location location, float distance) {
        // Receivers get the Location and the filtered distance as extras, and the same location
        // also goes to the event bus.
        Intent intent = new Intent("com.garretor.segurapp.guard.service.LocationUpdateService.LOCATION_BROADCAST");
        intent.putExtra("location", location);
        intent.putExtra("distance", distance);
        this.sendBroadcast(intent);
        BusHolder.post(location);
    }

    private void requestLocationUpdates() {
        // Updates are requested only on a connected client, and onConnected is the caller that
        // makes this hold.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
        }
    }

    public void stopLocationUpdates() {
        if (googleApiClient != null) {
            // An IllegalStateException from the client is logged instead of propagated, so
            // shutdown carries on to unregister the receiver.
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
                if (googleApiClient.isConnected()) {
                    googleApiClient.disconnect();
                }
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().log("The API Client is probably not connected. " + e.getMessage());
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        FirebaseCrashlytics.getInstance().log("Connection Failed: " + connectionResult);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        FirebaseCrashlytics.getInstance().log("Connection Suspended: " + cause);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        locationRequest = LocationRequest.create();

        // With the defaults, minTime 10000 ms gives a 10 s interval and a 5 s fastest interval,
        // and an update needs at least 15 m of movement.
        locationRequest.setInterval(minTime);
        locationRequest.setFastestInterval(minTime / 2L);
        locationRequest.setSmallestDisplacement(minDistance.longValue());
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Request location updates
        requestLocationUpdates();

        //Try to process last known location
        if (LastLocationHolder.getInstance(getApplicationContext()).getLastLocation() == null) {
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            processLocation(currentLocation);
        }
    }

    @Override
    public void onDestroy() {
        FirebaseCrashlytics.getInstance().log("Destroy Location Service");
        super.onDestroy();
        stopLocationUpdates();
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
        }
    }

    private class LocationChangeListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            FirebaseCrashlytics.getInstance().log("Location Changed: " + location);
            // The raw fix is posted before filtering, so bus subscribers see each reading as
            // received; a null from filterLocation is then ignored by processLocation.
            BusHolder.post(new UnfilteredLocation(location));
            Location filteredLocation = locationFilter.filterLocation(location);
            processLocation(filteredLocation);
        }
    }
}
