/*
 * Singleton wrapper around the Umeng update agent. init stores the activity, and CheckUpdate then
 * configures the agent to check on any network with its automatic popup off. The update dialog is
 * shown only when the check returns status 0, and the end of a download is ignored.
 */
package com.ixronia.Balloon.util;

import android.app.Activity;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateUtil {
	private static final UpdateUtil manager = new UpdateUtil();
	private Activity mRootActivity = null;

	private UpdateUtil() {
		mRootActivity = null;
	}

	public static UpdateUtil instance() {
		return manager;
	}
	
	
	public void init(Activity root) {
		this.mRootActivity = root;
	}

	/**
	 * Listeners are registered before update() so the result reaches them; each call registers
	 * them again. mRootActivity must be set by init first, since both the check and the dialog use
	 * it.
	 */
	private void umcheckUpdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mRootActivity, updateInfo);
					break;
				// Any status other than 0 does nothing.
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadEnd(int result) {

			}
		});

		UmengUpdateAgent.update(mRootActivity);
	}
	
	public void CheckUpdate(){
		this.umcheckUpdate();
	}
}
