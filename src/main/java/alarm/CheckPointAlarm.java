/*
 * Times the guard's way to the current checkpoint. onCheckPoint closes any open timeout alarm,
 * cancels the timer and remembers the checkpoint. When the checkpoint's distance is nonzero, it
 * schedules timeoutRunner after the checkpoint's time converted to milliseconds. When it fires,
 * the runner raises CHECKPOINT_TIMEOUT with the checkpoint id, unless the session is in PANIC.
 */
package alarm;

import android.content.Context;

import com.garretor.commons.dto.CheckPointDto;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.app.SessionManager;

import app.data.AppData;
import app.enums.AlarmType;

import java.util.HashMap;
import java.util.Map;

public class CheckPointAlarm extends BaseAlarm {

    private static CheckPointAlarm instance;

    public static CheckPointAlarm getInstance() {
        if (instance == null) {
            instance = new CheckPointAlarm();
        }
        return instance;
    }

    private CheckPointDto checkpoint;

    public void onCheckPoint(CheckPointDto checkpoint) {
        clearAlarm();
        // Cancelling resets the scheduled flag, so the startTimer below can post again.
        cancelTimer();
        this.checkpoint = checkpoint;

        if(checkpoint != null) {
            // Seconds to milliseconds: a time of 90 waits 90000 ms.
            long timeout = checkpoint.getTime() * 1000;

            // Check time limit
            if(checkpoint.getDistance() != 0) {
                startTimer(timeout);
            }
        }
    }

    @Override
    String getAlarmType() {
        return "CHK_TIMEOUT_ALARM";
    }

    /**
     * Raises a timeout alarm for the current checkpoint, unless a panic is in progress.
     */
    private Runnable timeoutRunner = new Runnable() {
        @Override
        public void run() {
            if (SessionManager.getInstance().getState() == SessionManager.SessionState.PANIC) {
                // Resets the scheduled flag so a later startTimer can post again; no alarm is
                // raised during a panic.
                cancelTimer();
                return;
            }

            // A null checkpoint raises nothing, and the scheduled flag stays set until the next
            // onCheckPoint cancels it.
            if (checkpoint == null) {
                return;
            }

            Long checkpointId = checkpoint.getId();
            Map<String, Object> desc = new HashMap<>();
            desc.put("checkpoint", checkpointId);
            // context is assigned in the constructor, which finishes before the runner can run.
            AppData appData = AppData.getInstance(context);
            raiseAlarm(AlarmType.CHECKPOINT_TIMEOUT, desc, appData);
        }
    };

    @Override
    protected Runnable getRunner() {
        return timeoutRunner;
    }

    private Context context;

    private CheckPointAlarm() {
        context = GuardApplication.getInstance();
    }
}
