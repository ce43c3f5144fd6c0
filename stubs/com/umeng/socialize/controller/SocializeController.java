// Stand-in for the Umeng social SDK's share controller: a plain dialog with the text, platforms and whether an image came.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.common.SocializeConfig;

import java.util.Arrays;

public class SocializeController {
	public enum RequestType { SOCIAL }

	private String content;
	private ShareImage image;
	private SocializeConfig config = new SocializeConfig();

	public static SocializeController getController(String descriptor, RequestType type) {
		return new SocializeController();
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(ShareImage image) {
		this.image = image;
	}

	public void setConfig(SocializeConfig config) {
		this.config = config;
	}

	public void openShare(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Share")
				.setMessage(content + "\nplatforms: " + Arrays.toString(config.getPlatforms())
						+ "\nimage: " + (image != null ? "yes" : "no"))
				.setPositiveButton("OK", null).show();
	}
}
