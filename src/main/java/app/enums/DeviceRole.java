/*
 * Derives a device role from an app id through its AppType; USER and unknown ids yield null, and
 * each other type maps to exactly one role.
 */
package app.enums;

public enum DeviceRole {

	DEVICE_GUARD, DEVICE_ADMIN, DEVICE_GUEST,

	DEVICE_DASHBOARD;

	public static DeviceRole getByAppId(String appId) {
		AppType appType = AppType.getByAppId(appId);
		if (AppType.CENTRAL.equals(appType))
			return DeviceRole.DEVICE_ADMIN;
		if (AppType.GUARD.equals(appType))
			return DeviceRole.DEVICE_GUARD;
		if (AppType.SUPPLIER.equals(appType))
			return DeviceRole.DEVICE_GUEST;
		if (AppType.DASHBOARD.equals(appType))
			return DeviceRole.DEVICE_DASHBOARD;
		return null;
	}
}
