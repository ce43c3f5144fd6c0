/*
 * Picks a location provider from the app's network, GPS and Wi-Fi checks, returns that provider's
 * last known fix, and registers one listener for its updates; stopLocaion removes the
 * registration. The LocationManager is fetched once and kept, and bRegListen prevents a second
 * registration between a start and a stop.
 */
package com.ixronia.Balloon.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.ixronia.Balloon.AppUtils;

public class LocationInfo {

	LocationManager mLocationManager = null;
	private String mProviderName = "";
	private boolean bRegListen = false;

	/**
	 * bRegListen is cleared after removal, so the next startLocation registers the listener again.
	 */
	public void stopLocaion(LocationListener locationlistener) {

		mProviderName = "";
		if (bRegListen && mLocationManager != null) {
			mLocationManager.removeUpdates(locationlistener);
			bRegListen = false;
		}
	}

	/**
	 * Returns null and registers nothing when the network is unreachable. GPS is used whenever it
	 * is enabled; if it is off or has no fix, the network provider's fix is used. Updates are
	 * requested at least 1000 ms and 1 m apart.
	 */
	public Location startLocation(Context context,
			LocationListener locationlistener) {

		mProviderName = "";
		Location mLocation = null;

		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		AppUtils tApp = AppUtils.instance();

		if (tApp.isNetworkReachabel()) {
			boolean isGPSEnabled = tApp.isGpsEnabled();
			boolean isWIFIEnabled = tApp.isWifiEnabled();

			if (isGPSEnabled || isWIFIEnabled) {
				if (isGPSEnabled && !isWIFIEnabled) {
					mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					mProviderName = LocationManager.GPS_PROVIDER;
				} else if (!isGPSEnabled && isWIFIEnabled) {
					mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					mProviderName = LocationManager.NETWORK_PROVIDER;
				} else if (isGPSEnabled && isWIFIEnabled) {
					mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					mProviderName = LocationManager.GPS_PROVIDER;
				}
			}

			if (mLocation == null) {
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				mProviderName = LocationManager.NETWORK_PROVIDER;
			}
		}

		// A listener that is already registered stays on its first provider, even if this call
		// picked a different one.
		if (mProviderName.length() > 0 && !bRegListen) {
			try {
				mLocationManager.requestLocationUpdates(mProviderName, 1000, 1, locationlistener);
				bRegListen = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return mLocation;
	}

}
