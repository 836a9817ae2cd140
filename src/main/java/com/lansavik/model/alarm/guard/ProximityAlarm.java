/*
 * Guard-family alarm of type PROXIMITY, with no fields beyond those of GuardAlarm.
 */
package com.lansavik.model.alarm.guard;

import app.enums.AlarmType;

public class ProximityAlarm extends GuardAlarm {

	private static final long serialVersionUID = 4859393831596841410L;

	@Override
	public AlarmType getAlarmType() {
		return AlarmType.PROXIMITY;
	}
}
