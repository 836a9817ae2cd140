/*
 * Raises a battery alarm when a reported level is 10 or lower and clears it once a level above 10
 * arrives. It uses no timer, and an open alarm is never raised again.
 */
package alarm;

import android.app.Application;
import android.util.Log;

import com.garretor.commons.dto.device.BatteryStateParmDto;
import com.garretor.segurapp.guard.app.GuardApplication;

import app.data.AppData;
import app.enums.AlarmType;

public class BatteryAlarm extends BaseAlarm {

    private static BatteryAlarm instance;
    private Application app;

    private BatteryAlarm() {
        this.app = GuardApplication.getInstance();
    }

    public static BatteryAlarm getInstance() {
        if (instance == null) {
            instance = new BatteryAlarm();
        }
        return instance;
    }

    public void onBatteryState(BatteryStateParmDto data) {

        // Fixed threshold: level 10 stays low and raises, level 11 clears an open alarm.
        Integer batteryThreshold = 10;
        Log.d("BATTERY_LEVEL", batteryThreshold + " / " + data.getLevel());
        if (data.getLevel() > batteryThreshold) {
            if (this.isActive()) {
                clearAlarm();
            }
            return;
        }

        Log.d("ACTIVE_ALARM", getCurrentAlarm() == null ? " NULL " : getCurrentAlarm().toString());

        // Keeps repeated low readings from closing and reopening the alarm, which raiseAlarm would
        // do.
        if (this.isActive()) return;

        AppData appData = AppData.getInstance(app);
        raiseAlarm(AlarmType.BATTERY, null, appData);
    }

    @Override
    String getAlarmType() {
        // Cache key under which an open battery alarm survives to the next instance.
        return "BATTERY_ALARM";
    }
}
