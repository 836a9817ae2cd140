/*
 * Maps a patrol mode and an optional alarm type to the Alarm class that models them. The mode
 * picks a family (guard, panic or visit). A null type returns that family's base class, a listed
 * type returns its concrete subclass, and any other type throws IllegalArgumentException carrying
 * the type name. A null mode returns Alarm itself.
 */
package com.lansavik.model.alarm;

import com.lansavik.model.alarm.guard.BatteryAlarm;
import com.lansavik.model.alarm.guard.CheckpointTimeoutAlarm;
import com.lansavik.model.alarm.guard.DeviceUpdateTimeoutAlarm;
import com.lansavik.model.alarm.guard.GuardAlarm;
import com.lansavik.model.alarm.guard.NoGpsAlarm;
import com.lansavik.model.alarm.guard.NoMovementAlarm;
import com.lansavik.model.alarm.guard.ProximityAlarm;
import com.lansavik.model.alarm.guard.SpeedLimitAlarm;
import com.lansavik.model.alarm.panic.PanicAlarm;
import com.lansavik.model.alarm.panic.PanicDeviceUpdateTimeoutAlarm;
import com.lansavik.model.alarm.visit.VisitAlarm;
import com.lansavik.model.alarm.visit.VisitDeviceUpdateTimeoutAlarm;

import app.enums.AlarmType;
import app.enums.PatrolMode;

public class AlarmUtils {

	/**
	 * Passes a null type, so the result is Alarm or a family base class (GuardAlarm, PanicAlarm or
	 * VisitAlarm), unless the mode is one the switch does not handle.
	 */
	public static Class<? extends Alarm> getAlarmClass(final PatrolMode patrolMode) {
		return getAlarmClass(patrolMode, null);
	}

	public static Class<? extends Alarm> getAlarmClass(final PatrolMode patrolMode, final AlarmType alarmType) {
		if (patrolMode == null) {
			return Alarm.class;
		}
		switch (patrolMode) {
		case GUARD:
			return getGuardAlarmClass(alarmType);
		case PANIC:
			return getPanicAlarmClass(alarmType);
		case VISIT:
			return getVisitAlarmClass(alarmType);
		}
		// Reached only for a PatrolMode constant that the switch does not list; the switch has no
		// default, so the method ends with this throw.
		throw new IllegalArgumentException(patrolMode.name());
	}

	private static Class<? extends GuardAlarm> getGuardAlarmClass(final AlarmType alarmType) {
		if (alarmType == null) {
			return GuardAlarm.class;
		}
		switch (alarmType) {
		case BATTERY:
			return BatteryAlarm.class;
		case CHECKPOINT_TIMEOUT:
			return CheckpointTimeoutAlarm.class;
		case DEVICE_UPDATE_TIMEOUT:
			return DeviceUpdateTimeoutAlarm.class;
		case NO_GPS:
			return NoGpsAlarm.class;
		case NO_MOVEMENT:
			return NoMovementAlarm.class;
		case PROXIMITY:
			return ProximityAlarm.class;
		case SPEED_LIMIT:
			return SpeedLimitAlarm.class;
		default:
			throw new IllegalArgumentException(alarmType.name());
		}
	}

	private static Class<? extends PanicAlarm> getPanicAlarmClass(final AlarmType alarmType) {
		if (alarmType == null) {
			return PanicAlarm.class;
		}
		// The panic and visit families accept only DEVICE_UPDATE_TIMEOUT, so PANIC with NO_GPS
		// throws.
		switch (alarmType) {
		case DEVICE_UPDATE_TIMEOUT:
			return PanicDeviceUpdateTimeoutAlarm.class;
		default:
			throw new IllegalArgumentException(alarmType.name());
		}
	}

	private static Class<? extends VisitAlarm> getVisitAlarmClass(final AlarmType alarmType) {
		if (alarmType == null) {
			return VisitAlarm.class;
		}
		switch (alarmType) {
		case DEVICE_UPDATE_TIMEOUT:
			return VisitDeviceUpdateTimeoutAlarm.class;
		default:
			throw new IllegalArgumentException(alarmType.name());
		}
	}
}
