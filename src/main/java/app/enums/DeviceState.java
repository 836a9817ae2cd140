/*
 * Enumerates the states a device can be in, such as panic or an active route.
 */
package app.enums;

public enum DeviceState {
	NORMAL, CENTRAL_ACTIVE, PANIC, PENDING_ALARMS, ROUTE_ACTIVE, PLUGGED_IN;
}
