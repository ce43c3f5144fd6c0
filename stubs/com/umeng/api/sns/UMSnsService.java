// Stand-in for the Umeng SNS share SDK: a plain dialog with the text and the image size.
package com.umeng.api.sns;

import android.app.AlertDialog;
import android.content.Context;

public class UMSnsService {
	public static void share(Context context, byte[] picture, String text, Object listener) {
		new AlertDialog.Builder(context).setTitle("Share")
				.setMessage(text + "\nimage: " + (picture == null ? 0 : picture.length) + " bytes")
				.setPositiveButton("OK", null).show();
	}
}
