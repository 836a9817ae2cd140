/*
 * Shared machinery for every alarm. It keeps at most one current AlarmDto and persists it with
 * CacheUtils under "GUARD_ALARMS_PARENT" and the subclass's getAlarmType key, so an open alarm is
 * restored by the next instance. Listeners are told on each raise and each clear. Timers post the
 * subclass's getRunner Runnable to a main-looper Handler, and the scheduled flag keeps at most one
 * post pending.
 */
package alarm;

import android.os.Handler;
import android.os.Looper;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.util.CacheUtils;

import app.data.AppData;
import app.enums.AlarmType;
import app.enums.PatrolMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseAlarm {
	/**
	 * Bound to the main looper, so every runner, and the listeners it reaches through raiseAlarm,
	 * run on the main thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
    private List<AlarmListener> listeners = new ArrayList<>();

    /**
     * Alarm to notify when triggered or cleared.
     */
    private AlarmDto currentAlarm;
    /**
     * Set by startTimer and reset only by cancelTimer; it stays true after the runnable has run,
     * so a later startTimer is ignored until cancelTimer or restartTimer resets it.
     */
    private boolean scheduled;

    /**
     * getAlarmType runs here before subclass fields are set, so overrides must not depend on
     * instance state; the shown ones return constants.
     */
    public BaseAlarm() {
        AlarmDto alarmDto = (AlarmDto) CacheUtils.get(GuardApplication.getInstance(),
                "GUARD_ALARMS_PARENT",
                getAlarmType(),
                0L);
        // A restored alarm makes isActive true at once, and the next clearAlarm closes it with an
        // end time.
        if(alarmDto != null) {
            this.currentAlarm = alarmDto;
        }
    }

    private void notifyListeners(AlarmDto alarm) {
        for (AlarmListener listener : listeners) {
            listener.onAlarm(alarm);
        }
    }


    /**
     * Fires alarm, notifies listeners and caches it.
     * Returns null and stops the alarm timers when there is no authenticated client.
     */
    protected AlarmDto raiseAlarm(AlarmType type, Map<String, ? extends Object> description, AppData appData) {
        // Any previous alarm is closed first, even when the login check below then fails and
        // nothing new is raised.
        clearAlarm();
        Long clientId = appData.getClientId();
        // Without a login or client id, no alarm is built, timers are stopped and currentAlarm
        // stays null after the clear above.
        if(!appData.isAuthenticated() || clientId == null) {
            AlertManager.tryStopAlarms();
            return null;
        }

        AlarmDto dto = new AlarmDto();
        dto.setStartTime(new Date());
        dto.setType(type.toString());
        dto.setSource(appData.getUserId());
        dto.setSourceType(PatrolMode.GUARD.toString());
        dto.setIdClient(clientId);
        // The map becomes a JSON string, for example a checkpoint id of 42 gives
        // {"checkpoint":42}; with a null map the description stays unset.
        if (description != null) {
            JSONObject json = new JSONObject(description);
            dto.setDescription(json.toString());
        }

        // Listeners are told before currentAlarm is set, so isActive returns false while they run.
        notifyListeners(dto);
        this.currentAlarm = dto;
        CacheUtils.put(GuardApplication.getInstance(),
                "GUARD_ALARMS_PARENT",
                getAlarmType(),
                0L,
                dto);

        return dto;
    }

    /**
     * Clears existing alarm, notifies listeners and removes it from the cache.
     */
    protected void clearAlarm() {
        if (currentAlarm != null) {
            // The same DTO object gets its end time and is sent again; listeners tell a clear from
            // a raise by the non-null end time.
            this.currentAlarm.setEndTime(new Date());
            notifyListeners(currentAlarm);
            CacheUtils.remove(GuardApplication.getInstance(),
                    "GUARD_ALARMS_PARENT",
                    getAlarmType(),
                    0L);
            this.currentAlarm = null;
        }
    }

	/**
	 * cancelTimer resets the scheduled flag first, so the new post always happens.
	 */
	public void restartTimer(long timeout) {
        cancelTimer();
        startTimer(timeout);
	}

    abstract String getAlarmType();

    /**
     * BatteryAlarm and SpeedAlarm keep this default, so calling the timer methods on them throws.
     */
    protected Runnable getRunner() {
        throw new UnsupportedOperationException("Implement getRunner to schedule alarms with start/reset");
    }

    public void startTimer(long timeout) {
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(getRunner(), timeout);
        }
    }

    // Return if the alarm is active.
    public boolean isActive() {
        return currentAlarm != null;
    }

    public void cancelTimer() {
		// removeCallbacks matches the exact Runnable object, so getRunner must return the same
		// instance every time; subclasses return a field.
		handler.removeCallbacks(getRunner());
        scheduled = false;
	}

    // Returns active alarm
    protected AlarmDto getCurrentAlarm() {
        return currentAlarm;
    }

    /**
     * No duplicate check: a listener added twice is called twice per event.
     */
    public void addListener(AlarmListener listener) {
        listeners.add(listener);
    }
}
