/*
 * A panic alarm whose type is DEVICE_UPDATE_TIMEOUT; everything else comes from PanicAlarm.
 */
package com.lansavik.model.alarm.panic;

import app.enums.AlarmType;

public class PanicDeviceUpdateTimeoutAlarm extends PanicAlarm {

    private static final long serialVersionUID = 9093578661533692270L;

    @Override
    public AlarmType getAlarmType() {
        return AlarmType.DEVICE_UPDATE_TIMEOUT;
    }

}
