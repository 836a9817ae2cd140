/*
 * Checks each fix's speed against the configured limit. It raises a speed alarm when the speed
 * goes over the limit and clears it once the speed drops back to or below it, with no timer.
 */
package alarm;

import android.content.Context;
import android.location.Location;

import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.util.AlertUtils;

import app.data.AppData;
import app.enums.AlarmType;
import app.enums.ConfigParam;

public class SpeedAlarm extends BaseAlarm {

    private static SpeedAlarm instance;
    private Context context;

    public static SpeedAlarm getInstance() {
        if (instance == null) {
            instance = new SpeedAlarm();
        }
        return instance;
    }

    public void onLocation(Location location) {
        // Location speed is in m/s; times 3.6 gives km/h, for example 7 m/s becomes 25.2 km/h.
        float kmhSpeed = location.getSpeed() * 3.6f;
        AppData appData = AppData.getInstance(context);
        // Limit G_SPEED_LIMIT, default 20 km/h; exactly 20 counts as within it and clears an open
        // alarm.
        if(kmhSpeed > appData.getLong(ConfigParam.G_SPEED_LIMIT, 20L)) {
            if(!isActive()) {
                raiseAlarm(AlarmType.SPEED_LIMIT, null, appData);
                // The audible alert sounds only on the fix that opens the alarm, not on later fast
                // fixes.
                AlertUtils.getInstance().speedLimit();
            }
        } else {
            if(isActive()) {
                clearAlarm();
            }
        }
    }

    @Override
    String getAlarmType() {
        return "SPEED_ALARM";
    }

    private SpeedAlarm() {
        context = GuardApplication.getInstance();
    }
}
