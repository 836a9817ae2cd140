package app.enums;

/**
 * The type of an alarm.
 */
public enum AlarmType {
	/**
	 * Declaration order fixes ordinal(). Append new types instead of inserting them.
	 */
	CHECKPOINT_TIMEOUT,
	DEVICE_UPDATE_TIMEOUT,
	SPEED_LIMIT,
	NO_MOVEMENT,
	NO_GPS,
	PROXIMITY,
	BATTERY
}
