/*
 * Guard alarm of type BATTERY, carrying only the fields it inherits from GuardAlarm.
 */
package com.lansavik.model.alarm.guard;

import app.enums.AlarmType;

public class BatteryAlarm extends GuardAlarm {

	private static final long serialVersionUID = 1062003334803635028L;

	@Override
	public AlarmType getAlarmType() {
		return AlarmType.BATTERY;
	}
}
