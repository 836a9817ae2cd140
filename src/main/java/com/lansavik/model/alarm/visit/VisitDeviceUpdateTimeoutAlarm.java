/*
 * A visit alarm whose type is DEVICE_UPDATE_TIMEOUT; everything else comes from VisitAlarm.
 */
package com.lansavik.model.alarm.visit;

import app.enums.AlarmType;

public class VisitDeviceUpdateTimeoutAlarm extends VisitAlarm {

    private static final long serialVersionUID = 9093578661533692270L;

    @Override
    public AlarmType getAlarmType() {
        return AlarmType.DEVICE_UPDATE_TIMEOUT;
    }

}
