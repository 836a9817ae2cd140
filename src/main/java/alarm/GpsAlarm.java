/*
 * Raises NO_GPS when its timer fires. Each fix reaches reset through AlertManager.onLocation,
 * closing the alarm and cancelling the timer. A disabled GPS provider reaches deactivate, which
 * schedules the runner with no delay. With setActive(true), the wait is the configured timeout
 * instead.
 */
package alarm;

import android.content.Context;

import com.garretor.segurapp.guard.app.GuardApplication;

import app.data.AppData;
import app.enums.AlarmType;
import app.enums.ConfigParam;

public class GpsAlarm extends BaseAlarm {
	
	private static GpsAlarm instance;
    private Runnable runner = new Runnable() {
        @Override
        public void run() {
            AppData appData = AppData.getInstance(context);
            raiseAlarm(AlarmType.NO_GPS, null, appData);
        }
    };
    private Context context;

    public static GpsAlarm getInstance() {
        if (instance == null) {
            instance = new GpsAlarm();
        }
        return instance;
    }

    @Override
    String getAlarmType() {
        return "GPS_ALARM";
    }

    @Override
    protected Runnable getRunner() {
        return this.runner;
    }

    public void setActive(Boolean active) {
        // active must not be null because it is unboxed. true waits G_ALARM_GPS_TIMEOUT, by
        // default 120000 ms (two minutes); false gives 0, so the runner runs on the next pass of
        // the main looper.
        Long timeout = active ? AppData.getInstance(this.context).getLong(ConfigParam.G_ALARM_GPS_TIMEOUT, 120000L) : 0;
        // Ignored while a run is marked as scheduled, including after the runner has already
        // fired, until reset or stop cancels it.
        startTimer(timeout);
    }

    public void stop() {
        clearAlarm();
        cancelTimer();
    }

    /**
     * Called when GPS is disabled; schedules the alarm without delay, unless the timer armed by
     * the last fix is still counting, which then raises it.
     */
	public void deactivate() {
		setActive(false);
	}

    /**
     * Called for every fix, so the alarm only stays open while no positions arrive.
     */
    public void reset() {
        clearAlarm();
        cancelTimer();
    }

    private GpsAlarm() {
        this.context = GuardApplication.getInstance();
    }
}
