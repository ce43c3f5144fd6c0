/*
 * Singleton that forwards shake events and location fixes to callbacks set by StartShake and
 * StartLocation, using the activity from init. Each start call stores the bundle's "key" and
 * "callback" in fields, so a later start call replaces the target for all later events. Listeners
 * are built once and reused. Shake events arrive through MyShakeListener, and location fixes
 * through MyLocationListener or the fix returned at start. All of them go to
 * StartActivity.toHandle_LuaFunction.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.LocationInfo;
import com.ixronia.Balloon.util.ShakeListener;

import java.util.Locale;

public class ShakeManager {

	/* 单件 */
	private static final ShakeManager manager = new ShakeManager();

	/**
	 * Table-constructor text filled by _HandleLocation: five decimals for the coordinates, two for
	 * altitude, one for each accuracy, and the fix time as an integer.
	 */
	private final String sFormatLoction = "{[\"latitude\"]=%.5f,[\"longitude\"]=%.5f,[\"altitude\"]=%.2f,[\"horizontalAccuracy\"]=%.1f,[\"verticalAccuracy\"]=%.1f,[\"timestamp\"]=%d}";

	private ShakeManager() {

	}

	public static ShakeManager instance() {
		return manager;
	}

	private String mShakeKey, mShakecallback;
	private String mLocationKey, mLocationcallback;

	private LocationInfo locationinfo = new LocationInfo();

	ShakeListener mShakeListener = null;
	MyLocationListener myLocationListener = null;

	private Activity mRootActivity = null;

	public void init(Activity root) {
		mRootActivity = root;
	}

	/**
	 * Null fixes are dropped without any callback.
	 */
	private void _HandleLocation(Location loc) {
		if (loc != null) {
			// Locale.US keeps the decimal separator a dot, so a comma locale cannot break the
			// text: 31.23045 stays 31.23045 and does not become 31,23045.
			String sLocationString = String.format(Locale.US, sFormatLoction, loc
					.getLatitude(), loc.getLongitude(), loc.getAltitude(), loc
					.getAccuracy(), loc.getAccuracy(), loc.getTime());

			StartActivity.toHandle_LuaFunction(mLocationcallback,
					sLocationString, mLocationKey, mLocationKey);
		}
	}

	public void StartShake(Message msg) {
		mShakeKey = msg.getData().getString("key");
		mShakecallback = msg.getData().getString("callback");

		// The detector is built once and only restarted on later calls, so repeated StartShake
		// calls do not stack detectors.
		if (mShakeListener == null) {
			mShakeListener = new ShakeListener(mRootActivity);
			mShakeListener.setOnShakeListener(new MyShakeListener());
		}
		mShakeListener.start();
	}

	public void StopShake(Message msg) {
		mShakeListener.stop();
	}

	public void StartLocation(Message msg) {
		mLocationKey = msg.getData().getString("key");
		mLocationcallback = msg.getData().getString("callback");

		if (myLocationListener == null) {
			myLocationListener = new MyLocationListener();
		}

		// 开始
		Location loc = locationinfo.startLocation(mRootActivity,
				myLocationListener);

		// 已有位置则立即回调
		if (loc != null) {
			_HandleLocation(loc);
		}
	}

	public void StopLocation(Message msg) {
		locationinfo.stopLocaion(myLocationListener);
	}

	private class MyShakeListener implements ShakeListener.OnShakeListener {
		@Override
		public void onShake() {
			StartActivity.toHandle_LuaFunction(mShakecallback, "shake",
					mShakeKey, mShakeKey);
		}
	}

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			_HandleLocation(loc);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}
	
	/**
	 * Haversine distance in metres on a sphere of radius 6367 km. For example, two points one
	 * degree of latitude apart on the same meridian give c = 0.017453 and about 111,125 m.
	 */
	public double getDistanceForLocations( double latitude1, double longitude1, double latitude2, double longitude2 ){
		
	    double er = 6367;        //地球的半径（以千米为单位）
	    double dtr = Math.PI/180.0;     //度数到弧度的转换因子
	       
	    //经纬度差值转换为弧度
	    double dlat = (latitude2-latitude1)*dtr;
	    double dlong = (longitude2-longitude1)*dtr;

	    //利用半正矢公式求出两个位置信息之间的距离
	    double a = Math.pow(Math.sin(dlat/2.0), 2.0) + Math.cos(dtr*latitude1)*Math.cos(dtr*latitude2)*Math.pow(Math.sin(dlong/2.0), 2.0);
	    double c = 2.0*Math.atan2( Math.sqrt(a), Math.sqrt(1.0-a));
	    double distance = er*c*1000 ;    //计算出最后的距离（米）
	    return distance ;
	   }

}
