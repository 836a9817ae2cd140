/*
 * Tracks the last place the guard moved from. A fix at least the configured minimum distance away,
 * 20 m by default, becomes the new reference, clears any no-movement alarm and restarts the
 * timeout, 300000 ms by default. Closer fixes change nothing, so the timer keeps counting from the
 * last real move. When it fires, NO_MOVEMENT is raised unless the GPS alarm is active, in which
 * case the timer is armed again.
 */
package alarm;

import android.content.Context;
import android.location.Location;

import com.garretor.segurapp.guard.app.GuardApplication;

import app.data.AppData;
import app.enums.AlarmType;
import app.enums.ConfigParam;

/**
 * Raises an alarm when the guard has not moved far enough within the configured timeout.
 */
public class MovementAlarm extends BaseAlarm {
    private static MovementAlarm instance;
    private Context context;

    public static MovementAlarm getInstance() {
        if (instance == null) {
            instance = new MovementAlarm();
        }
        return instance;
    }

    /**
     * Reference point; null until the first fix.
     */
    private Location lastLocation;

    public void onLocation(Location location) {
        if(lastLocation != null) {
            float distance = lastLocation.distanceTo(location);
            AppData data = AppData.getInstance(context);
            float MIN_DISTANCE = data.getFloat(ConfigParam.G_ALARM_MOVEMENT_MINIMUM_DISTANCE, 20.0F);
            // With the reference at A and a 20 m minimum, a fix 15 m away returns here and leaves
            // the timer running; a fix 25 m away becomes the reference and restarts it.
            if (distance >= MIN_DISTANCE) {
                lastLocation = location;
                clearAlarm();
            } else {
                return;
            }
        } else {
            // The first fix only sets the reference and starts the timer.
            lastLocation = location;
        }

        AppData data = AppData.getInstance(context);
        long timeout = data.getLong(ConfigParam.G_ALARM_MOVEMENT_TIMEOUT, 300000L);
        // restartTimer cancels first, so a timer that has already fired does not block the new
        // one.
        restartTimer(timeout);
    }

    @Override
    String getAlarmType() {
        return "MOVE_ALARM";
    }

    private Runnable runner = new Runnable() {
        @Override
        public void run() {
            AppData appData = AppData.getInstance(context);
            // While the GPS alarm is open no fixes arrive, so the lack of movement cannot be
            // judged and the wait is repeated instead.
            if (GpsAlarm.getInstance().isActive()) {
                long timeout = appData.getLong(ConfigParam.G_ALARM_MOVEMENT_TIMEOUT, 300000L);
                restartTimer(timeout);
            } else {
                raiseAlarm(AlarmType.NO_MOVEMENT, null, appData);
            }
        }
    };

    @Override
    protected Runnable getRunner() {
        return runner;
    }

    private MovementAlarm() {
        this.context = GuardApplication.getInstance();
    }
}
