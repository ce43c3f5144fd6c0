// Stand-in for the Umeng social SDK's share panel config: keeps the platforms, logs the options.
package com.umeng.socialize.common;

import android.util.Log;

import com.umeng.socialize.controller.OauthHelper;

public class SocializeConfig {
	private static final String TAG = "SocializeConfig";
	private OauthHelper.SHARE_MEDIA[] platforms = new OauthHelper.SHARE_MEDIA[0];

	public void setPlatforms(OauthHelper.SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public OauthHelper.SHARE_MEDIA[] getPlatforms() {
		return platforms;
	}

	public void setDefaultShareLocation(boolean on) {
		Log.i(TAG, "setDefaultShareLocation " + on);
	}

	public void setDefaultShareComment(boolean on) {
		Log.i(TAG, "setDefaultShareComment " + on);
	}

	public void setShareMail(boolean on) {
		Log.i(TAG, "setShareMail " + on);
	}

	public void setShareSms(boolean on) {
		Log.i(TAG, "setShareSms " + on);
	}
}
