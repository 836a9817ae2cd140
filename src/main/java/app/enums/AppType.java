/*
 * Maps each application kind to its app id string; getByAppId searches the values in order and
 * returns null when no id matches, including for null.
 */
package app.enums;

/**
 * Application types, each identified by its app id.
 */
public enum AppType {
	
	USER("segurapp-user"),
	GUARD("segurapp-guard"),
	DASHBOARD("segurapp-dashboard"),
	CENTRAL("segurapp-central"),
	SUPPLIER("segurapp-supplier");
	
	private String appID;

	private AppType(String appID) {
		this.appID = appID;
	}
	
	public static AppType getByAppId(String appID) {
		for (AppType app : AppType.values())
			if (app.getAppId().equals(appID))
				return app;
		return null;
	}
	
	public String getAppId() {
		return appID;
	}
	
}
