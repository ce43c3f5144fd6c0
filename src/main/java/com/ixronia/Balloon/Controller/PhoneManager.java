/*
 * Singleton that opens the phone dialer prefilled with the bundle's "phoneNumber" extra, using the
 * activity given to init.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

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
		// Opens the dialer on the number; nothing happens without a dialer.
		Uri uri = Uri.parse("tel:" + msg.getData().getString("phoneNumber"));
		try {
			// ACTION_DIAL only fills in the number; the user still has to place the call.
			mRootActivity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
		} catch (ActivityNotFoundException e) {
		}
	}

}
