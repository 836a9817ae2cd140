/*
 * Keeps one process-wide latest location and uses successive fixes to judge whether the device has
 * stayed still too long. The first getInstance or init call builds the instance and seeds it from
 * the location cached under the LOCATION_PARENT/LOCATION_CHILD keys, or else from the GPS
 * provider's last known fix. setLastLocation then adds to the still-time counter, stores the new
 * fix and writes it back to that cache, so the next process start resumes from it.
 */
package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.app.GuardApplication;

public class LastLocationHolder {
	
	private static LastLocationHolder instance;
	
	private Location lastLocation;
	
	private Long movementTimeout;
	private Long maxTimeout;
	private Long elapsedStill = 0L;
	
	public static synchronized LastLocationHolder getInstance(Context mainContext) {
		if (instance == null) {
			init(mainContext);
		}
		return instance;
	}
	
	public static synchronized void init(Context mainContext) {
		if (instance == null) {
			instance = new LastLocationHolder(mainContext);
		}
	}
	
	/**
	 * A cache entry of the wrong type is reported to Crashlytics and deleted, and the GPS fallback
	 * runs whenever no usable cached fix is found.
	 */
	private LastLocationHolder(Context context) {
		LocationBean cachedLocation = null;
		try {
			cachedLocation = (LocationBean) CacheUtils.get(context, 
					"LOCATION_PARENT", 
					"LOCATION_CHILD", 
					0L);
		} catch (ClassCastException ccex) {
			FirebaseCrashlytics.getInstance().recordException(ccex);
			CacheUtils.remove(context, 
					"LOCATION_PARENT", 
					"LOCATION_CHILD", 
					0L);
		}
		if (cachedLocation != null) {
			this.lastLocation = cachedLocation.toLocation();
		}
		if (this.lastLocation == null) {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			this.lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// The still limit is 30,000 ms, and the counter is reset once it passes 40 times that,
		// which is 1,200,000 ms.
		this.movementTimeout = 30000l;
		this.maxTimeout = this.movementTimeout * 40;
		
	}

	public Location getLastLocation() {
		return lastLocation;
	}
	
	/**
	 * Returns true while stillness has lasted under 30 s. Example: fixes with speed 0 arriving 20
	 * s apart push elapsedStill to 20,000 (true), then to 40,000 (false), and any moving fix
	 * resets it to 0. A null fix, or the very first one, returns true without being cached.
	 */
	public synchronized Boolean setLastLocation(Location location) {
		if (location == null){
			return true;
		}
		if (this.lastLocation == null) {
			this.lastLocation = location;
			return true;
		}
		if (location.getSpeed() == 0) {
			Long diff = location.getTime() - this.lastLocation.getTime();
			elapsedStill += diff;
			if (elapsedStill > maxTimeout) {
				elapsedStill = 0l;
			}
		} else {
			elapsedStill = 0l;
		}
		this.lastLocation = location;
		LocationBean locationBean = new LocationBean(location);
		CacheUtils.put(GuardApplication.getInstance(),
				"LOCATION_PARENT",
				"LOCATION_CHILD",
				0L,
				locationBean);
		
		return elapsedStill < movementTimeout;
	}

}
