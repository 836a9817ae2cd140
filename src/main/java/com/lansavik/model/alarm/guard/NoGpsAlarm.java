/*
 * Guard-family alarm of type NO_GPS, with no fields beyond those of GuardAlarm.
 */
package com.lansavik.model.alarm.guard;

import app.enums.AlarmType;

public class NoGpsAlarm extends GuardAlarm {

	private static final long serialVersionUID = 9043202591993826462L;

	@Override
	public AlarmType getAlarmType() {
		return AlarmType.NO_GPS;
	}
}
