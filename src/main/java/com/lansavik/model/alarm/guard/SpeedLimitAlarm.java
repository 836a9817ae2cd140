/*
 * Guard-family alarm of type SPEED_LIMIT, with no fields beyond those of GuardAlarm.
 */
package com.lansavik.model.alarm.guard;

import app.enums.AlarmType;

public class SpeedLimitAlarm extends GuardAlarm {

	private static final long serialVersionUID = 8473966012551820681L;

	@Override
	public AlarmType getAlarmType() {
		return AlarmType.SPEED_LIMIT;
	}
}
