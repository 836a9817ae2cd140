/*
 * Callback that receives an alarm each time it is raised and again when it is cleared.
 */
package alarm;

import com.garretor.commons.dto.AlarmDto;

public interface AlarmListener {
    void onAlarm(AlarmDto alarm);
}
