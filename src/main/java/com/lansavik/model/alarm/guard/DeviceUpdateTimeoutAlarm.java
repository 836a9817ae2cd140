/*
 * Guard-family alarm of type DEVICE_UPDATE_TIMEOUT, with no fields beyond those of GuardAlarm.
 */
package com.lansavik.model.alarm.guard;

import app.enums.AlarmType;

public class DeviceUpdateTimeoutAlarm extends GuardAlarm {

	private static final long serialVersionUID = 9093578661533692270L;

	@Override
	public AlarmType getAlarmType() {
		return AlarmType.DEVICE_UPDATE_TIMEOUT;
	}
}
