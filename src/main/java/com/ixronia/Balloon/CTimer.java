package com.ixronia.Balloon;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drains StartActivity's Lua callback queue: once started, hands the oldest queued callback to
 * the engine every INTERVAL ms on the timer's own thread. Only one timer ever runs.
 */
public class CTimer {

	private static final long INTERVAL = 30;

	/* 单件 */
	private static final CTimer timer = new CTimer();

	private CTimer() {

	}

	public static CTimer instance() {
		return timer;
	}

	private Timer mTimer = null;

	// Later calls (one per StartActivity.onCreate) keep the running timer.
	public synchronized void start() {
		if (mTimer != null)
			return;
		mTimer = new Timer("CTimer", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				StartActivity.callLuaFunction();
			}
		}, 0, INTERVAL);
	}
}
