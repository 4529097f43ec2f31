/*
 * Holds location listeners and a manager. stopLocationUpdates drops the primary listener and, if a
 * manager is set, unregisters updateListener from it.
 */
package com.mivinex.plugin.statistics.common;

import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 定位
 */
public class LocationHelper {
	
	private LocationListener listener;
	private LocationListener updateListener;
	private static LocationHelper instance = null;
	private LocationManager locationManager;
	
	public void stopLocationUpdates() {
		listener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(updateListener);
		}
	}
}
