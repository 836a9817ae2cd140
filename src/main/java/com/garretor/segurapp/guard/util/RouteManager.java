/*
 * Tracks the active patrol route and which of its checkpoints the guard should reach next,
 * notifying registered listeners when either changes. The shared instance from get registers a
 * receiver for location broadcasts. Each location within the configured distance of the active
 * checkpoint moves to the next one, wrapping after the last. Routes arrive through setActiveRoute,
 * or through refresh, which fetches on a background task and applies the result on the main
 * thread. Locations have no effect until setActiveRoute has set a checkpoint.
 */
package com.garretor.segurapp.guard.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.garretor.commons.dto.CheckPointDto;
import com.garretor.commons.dto.RouteDto;
import com.garretor.commons.dto.RouteResultDto;
import com.garretor.segurapp.guard.app.GuardApplication;

import app.data.AppData;
import app.time.ServiceResult;
import api.GuardApi;
import app.enums.ConfigParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RouteManager {

    /**
     * Fallback radius in meters, the unit of Location.distanceTo, used when the config has no
     * value.
     */
    private static final float DEFAULT_MIN_DISTANCE = 15F;

    private static RouteManager instance;

    public interface RouteChangeListener {
        void onRouteChanged(RouteDto route);
        void onCheckpointChanged(CheckPointDto checkpoint);
    }

    private Context mCtx;

    private CheckPointDto activeCheckpoint;

    private Location activeCheckpointLocation;

    private RouteDto activeRoute;

    private boolean initialized = false;

    private List<RouteChangeListener> routeChangeListeners = new ArrayList<>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // The receiver expects the Location under the "location" extra; a broadcast without
            // one is ignored.
            Location location = (Location) b.get("location");
            if (location != null) {
                evaluate(location);
            }
        }
    };

    public RouteManager(Context ctx) {
        mCtx = ctx;
        IntentFilter filter = new IntentFilter("com.garretor.segurapp.guard.service.LocationUpdateService.LOCATION_BROADCAST");
        mCtx.registerReceiver(mReceiver, filter);
    }

    /**
     * New location update received from the location service. Here must be evaluated if the
     * new location is near the active checkpoints.
     */
    private void evaluate(Location location) {
        // Only if a checkpoint is defined
        if (activeCheckpointLocation != null) {
            float distance = location.distanceTo(this.activeCheckpointLocation);
            // For example, at 12 m with the default 15 m the checkpoint counts as reached and the
            // next one becomes active.
            if (distance <= getMinimumDistance()) {
                selectNext();
            }
        }
    }

    private void fireCheckpointChanged(CheckPointDto checkpoint) {
        // Iterating over a copy lets a listener register or unregister during the callback without
        // a ConcurrentModificationException.
        List<RouteChangeListener> listeners = new ArrayList<>(routeChangeListeners);
        for (RouteChangeListener listener : listeners) {
            listener.onCheckpointChanged(checkpoint);
        }
    }

    private void fireRouteChanged(RouteDto route) {
        List<RouteChangeListener> listeners = new ArrayList<>(routeChangeListeners);
        for (RouteChangeListener listener : listeners) {
            listener.onRouteChanged(route);
        }
    }

    /**
     * Lazily creates one instance; the first context passed is kept and later ones are ignored.
     */
    public static RouteManager get(Context ctx) {
        if (instance == null) {
            instance = new RouteManager(ctx);
        }
        return instance;
    }

    private float getMinimumDistance() {
        return AppData.getInstance(mCtx).getFloat(ConfigParam.G_CHECKPOINT_MINIMUM_DISTANCE, DEFAULT_MIN_DISTANCE);
    }

    /**
     * Both null means no change; one null means a change; otherwise a different id or a newer
     * lastUpdate counts as a change.
     */
    private boolean hasChanges(RouteDto source) {
        if (source == null && activeRoute == null)
            return false;

        return (source == null || activeRoute == null
                || !source.getId().equals(activeRoute.getId())
                || hasDifferentDate(source));
    }

    private boolean hasDifferentDate(RouteDto source) {
        Date oldDate = activeRoute.getLastUpdate();
        Date newDate = source.getLastUpdate();
        // Only a strictly newer timestamp counts, for example 2000 ms against 1000 ms. If either
        // date is null, a route with the same id is treated as unchanged.
        return oldDate != null && newDate != null && newDate.getTime() > oldDate.getTime();
    }

    private void selectNext() {
        List<CheckPointDto> checkpoints = activeRoute.getCheckPoints();
        // If the active checkpoint is not in the list, indexOf gives -1, and the increment below
        // selects index 0.
        int idx = checkpoints.indexOf(activeCheckpoint);
        // With 3 checkpoints, index 2 becomes 3, equals the size, and wraps to 0, so the route
        // loops.
        idx = ++idx == checkpoints.size() ? 0 : idx;
        CheckPointDto nextCheckpoint = checkpoints.get(idx);
        setActiveCheckpoint(nextCheckpoint);
    }

    private void setActiveCheckpoint(CheckPointDto checkpoint) {
        this.activeCheckpoint = checkpoint;
        Location location = null;
        if (checkpoint != null) {
            // Latitude and longitude are copied into a Location so that evaluate can use
            // distanceTo. A null checkpoint clears the target, which stops evaluate from
            // advancing.
            location = new Location("point A");
            location.setLatitude(checkpoint.getLatitude().doubleValue());
            location.setLongitude(checkpoint.getLongitude().doubleValue());
        }
        this.activeCheckpointLocation = location;

        // Listeners are notified even when the checkpoint is null.
        fireCheckpointChanged(checkpoint);
    }

    private Handler testHandler = new Handler();

    private Runnable testRunner = new Runnable() {
        @Override
        public void run() {
            selectNext();
            testRoute();
        }
    };

    private void testRoute() {
        testHandler.postDelayed(testRunner, 10000);
    }

    public CheckPointDto getActiveCheckpoint() {
        return activeCheckpoint;
    }

    public RouteDto getActiveRoute() {
        return activeRoute;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void refresh() {
        new RouteFetchTask().execute();
    }

    public void register(RouteChangeListener listener) {
        routeChangeListeners.add(listener);
    }

    /**
     * Clears route, checkpoint and target location, and removes any pending testRunner post.
     * Because activeRoute becomes null, the next non-null route passed to setActiveRoute always
     * counts as a change.
     */
    public void reset() {
        activeRoute = null;
        activeCheckpoint = null;
        activeCheckpointLocation = null;
        initialized = false;
        testHandler.removeCallbacks(testRunner);
    }

    public void setActiveRoute(RouteDto route) {
        if (hasChanges(route)) {
            this.activeRoute = route;
            // A null route that replaces a non-null one still sets initialized to true.
            this.initialized = true;

            // Route listeners are told before the checkpoint listeners, so they see the new route
            // before its first checkpoint.
            fireRouteChanged(activeRoute);

            // A route without checkpoints has no active checkpoint, as no route has.
            CheckPointDto newCheckpoint = activeRoute != null && !activeRoute.getCheckPoints().isEmpty()
                    ? activeRoute.getCheckPoints().get(0) : null;
            setActiveCheckpoint(newCheckpoint);
        }
    }

    public void unregister(RouteChangeListener listener) {
        routeChangeListeners.remove(listener);
    }

    private class RouteFetchTask extends AsyncTask<Void, Void, ServiceResult> {

        @Override
        protected ServiceResult doInBackground(Void... args) {
            // Runs off the main thread; onPostExecute then runs on the main thread, so route state
            // changes there.
            return GuardApi.getInstance(GuardApplication.getInstance()).fetchRoute();
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            super.onPostExecute(result);
            // On an unsuccessful result the current route is kept unchanged.
            if (result.isSuccess()) {
                final RouteResultDto routeResponse = (RouteResultDto) result.getData();
                setActiveRoute(routeResponse.getRouteDto());
            }
        }
    }
}
