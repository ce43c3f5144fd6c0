// Stand-in for the Umeng update SDK: answers "up to date" (1) unless a newer version was set, then 0 with it.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static UmengUpdateListener updateListener;
	private static UpdateResponse newerVersion;

	/** Only tests call this: the newer version the update service would report (null: up to date). */
	public static void setNewerVersion(UpdateResponse response) {
		newerVersion = response;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.i(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		Log.i(TAG, "setUpdateAutoPopup " + autoPopup);
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		Log.i(TAG, "setOnDownloadListener " + listener);
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		final UpdateResponse response = newerVersion;
		Log.i(TAG, "update " + context.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onUpdateReturned(response != null ? 0 : 1, response);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("Update " + response.version)
				.setMessage(response.updateLog).setPositiveButton("OK", null).show();
	}
}
