/*
 * Guard-family alarm of type NO_MOVEMENT, with no fields beyond those of GuardAlarm.
 */
package com.lansavik.model.alarm.guard;

import app.enums.AlarmType;

public class NoMovementAlarm extends GuardAlarm {

	private static final long serialVersionUID = -4742699220380118697L;

	@Override
	public AlarmType getAlarmType() {
		return AlarmType.NO_MOVEMENT;
	}
}
