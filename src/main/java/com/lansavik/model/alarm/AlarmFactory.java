/*
 * Instantiates, by reflection, the alarm subclass that AlarmUtils picks for a kind and a type.
 */
package com.lansavik.model.alarm;

import app.enums.AlarmType;
import app.enums.PatrolMode;

public class AlarmFactory {

	@SuppressWarnings("unchecked")
	public static <T extends Alarm> T newAlarm(final PatrolMode alarmSourceType, final AlarmType alarmType) {
		if (alarmSourceType == null || alarmType == null) {
			throw new IllegalArgumentException();
		}
		try {
			return (T) AlarmUtils.getAlarmClass(alarmSourceType, alarmType).newInstance();
		} catch (final Exception e) {
			// Unsupported pairs land here too: PANIC with BATTERY throws inside AlarmUtils and
			// comes back as null.
			return null;
		}
	}

}
