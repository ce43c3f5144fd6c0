package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.os.Message;

/**
 * Singleton. init stores the Activity that this manager holds as mRootActivity.
 */
public class PhoneManager {

	
	/* 单件 */
	private static final PhoneManager manager = new PhoneManager();

	private PhoneManager() {

	}

	public static PhoneManager instance() {
		return manager;
	}
	
	
	private Activity mRootActivity = null;

	public void init(Activity root) {
		mRootActivity = root;
	}
	
	public void phonecall(Message msg)
	{
	}

}
