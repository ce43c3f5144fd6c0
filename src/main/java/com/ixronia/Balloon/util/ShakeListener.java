/*
 * Turns accelerometer readings into shake events for one listener. start registers with the sensor
 * service and forgets the previous reading, so the first event after each start only sets a
 * baseline; stop unregisters. Each reading is compared with the one before it.
 */
package com.ixronia.Balloon.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Calls onShake when the accelerometer moves more than SHAKE_THRESHOLD (sum of the absolute
 * x, y, z differences, in m/s²) between two consecutive readings.
 */
public class ShakeListener implements SensorEventListener {

	public static final float SHAKE_THRESHOLD = 15f;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager mSensorManager;
	private OnShakeListener mListener = null;
	private boolean mHasLast = false;
	private float mLastX, mLastY, mLastZ;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	// Does nothing on a device without an accelerometer.
	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mHasLast = false;
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Worked example: a previous reading of (0, 9.8, 0) and a current one of (8, 2, 3) give 8
		// + 7.8 + 3 = 18.8 > 15, which is a shake. Every qualifying pair fires, with no cooldown
		// between shakes.
		if (mHasLast && Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ) > SHAKE_THRESHOLD
				&& mListener != null) {
			mListener.onShake();
		}
		// The reading is stored whether or not it fired, so every comparison is between
		// consecutive events.
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mHasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
