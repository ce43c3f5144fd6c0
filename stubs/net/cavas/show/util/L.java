// Stand-in for the cavas ad service's log helper.
package net.cavas.show.util;

import android.util.Log;

public class L {
	private static final String TAG = "cavas";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
