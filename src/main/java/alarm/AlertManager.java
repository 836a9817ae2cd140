/*
 * Wires the alarm singletons together and sends every alarm they raise or clear to the data
 * manager's alarm store. initialize fetches each alarm singleton and registers a receiver for
 * location provider changes. It also subscribes to route and checkpoint changes and adds itself as
 * listener on the alarms, wrapping the checkpoint alarm's events so they also start or stop a
 * timeout alert. onLocation is the entry point for each fix: it feeds the movement and speed
 * alarms and resets the GPS alarm. tryStopAlarms cancels the timed alarms only when the manager
 * has already been created.
 */
package alarm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.commons.dto.CheckPointDto;
import com.garretor.commons.dto.RouteDto;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.util.AlertUtils;
import com.garretor.segurapp.guard.util.RouteManager;

public class AlertManager implements AlarmListener {

    /**
     * Created lazily by getInstance; the constructor runs initialize, so creating the manager
     * registers receivers and listeners.
     */
    private static AlertManager instance;
    private GpsAlarm gpsAlarm;
    private MovementAlarm movementAlarm;
    private CheckPointAlarm checkpointAlarm;
    private LocationManager locationManager;
    private ProviderChangeReceiver providerReceiver;
    private BatteryAlarm batteryAlarm;
    private SpeedAlarm speedAlarm;
    /**
     * Static and set as the first step of initialize; tryStopAlarms checks it as a second guard
     * besides instance.
     */
    private static Application app;

    private AlertManager() {
        initialize();
    }

    /**
     * Synchronized so concurrent first calls build only one manager and so register the receiver
     * and listeners once.
     */
    public synchronized static AlertManager getInstance() {
        if (instance == null) {
            instance = new AlertManager();
        }
        return instance;
    }

    /**
     * Returns false without creating the manager when none exists, so BaseAlarm.raiseAlarm can
     * call it on a missing login without triggering initialize and its registrations.
     */
    public static boolean tryStopAlarms() {
        if(instance == null) {
            return false;
        }

        if(app == null) {
            return false;
        }

        AlertManager.getInstance().stopAllAlarms();
        return true;
    }

    /**
     * Cancels pending timers but leaves any active alarm open. Battery and speed alarms are
     * skipped: they do not override getRunner, so cancelTimer on them would throw
     * UnsupportedOperationException.
     */
    private void stopAllAlarms() {
        if(this.checkpointAlarm != null) {
            this.checkpointAlarm.cancelTimer();
        }

        if(this.gpsAlarm != null) {
            this.gpsAlarm.cancelTimer();
        }

        if(this.movementAlarm != null) {
            this.movementAlarm.cancelTimer();
        }
    }

    public void initialize() {

        app = GuardApplication.getInstance();
        gpsAlarm = GpsAlarm.getInstance();
        movementAlarm = MovementAlarm.getInstance();
        checkpointAlarm = CheckPointAlarm.getInstance();
        batteryAlarm = BatteryAlarm.getInstance();
        speedAlarm = SpeedAlarm.getInstance();

        // Final so the anonymous listeners below can capture it.
        final AlertUtils alertUtils = AlertUtils.getInstance();

        // Listen for location provider events
        providerReceiver = new ProviderChangeReceiver();
        app.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // A new checkpoint first alerts the guard, then lets the checkpoint alarm close any open
        // timeout alarm and arm a new timer.
        RouteManager.get(app).register(new RouteManager.RouteChangeListener() {
            @Override
            public void onCheckpointChanged(CheckPointDto checkPointDto) {
                alertUtils.alertCheckpointChange();
                // Also trigger checkpoint alarm.
                checkpointAlarm.onCheckPoint(checkPointDto);
            }

            @Override
            public void onRouteChanged(RouteDto routeDto) {
                alertUtils.alertRouteChange(routeDto);
            }
        });
        // Wraps the checkpoint alarm instead of adding this directly, so that, besides enqueuing,
        // a raise (no end time yet) starts the timeout alert and a clear (end time set by
        // clearAlarm) stops it.
        checkpointAlarm.addListener(new AlarmListener() {
            @Override
            public void onAlarm(AlarmDto alarm) {
                AlertManager.this.onAlarm(alarm);

                if(alarm.getEndTime() == null) {
                    alertUtils.alertCheckpointTimeout();

                } else {
                    alertUtils.stopCheckpointTimeoutAlert();

                }
            }
        });

        // The other four alarms report straight to onAlarm, both when raised and when cleared.
        movementAlarm.addListener(this);
        gpsAlarm.addListener(this);
        batteryAlarm.addListener(this);
        speedAlarm.addListener(this);
    }

    /**
     * Called for each fix; resetting the GPS alarm here clears a NO_GPS alarm and cancels its
     * timer as soon as positions arrive again.
     */
    public void onLocation(Location location) {

        // Receiving any location can clear stillness alarm.
            movementAlarm.onLocation(location);

        // Location received, so GPS still active.
        gpsAlarm.reset();

            speedAlarm.onLocation(location);
    }

    @Override
    public void onAlarm(AlarmDto alarmDto) {
        // Both raised and cleared alarms are enqueued; a clear arrives as the same DTO with its
        // end time filled in.
        GuardApplication.getDataManager().getAlarmStore().enqueue(alarmDto);
    }

    private class ProviderChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("GuardAlertManager", "Location Provider Changed.");
            // Only the GPS provider is checked. Turning it back on does nothing here; the GPS
            // alarm is reset by the next fix through onLocation.
            Boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!enabled) {
                // Schedules the NO_GPS runner with zero delay, unless a run is already marked as
                // scheduled.
                gpsAlarm.deactivate();
            }
        }
    }
}
