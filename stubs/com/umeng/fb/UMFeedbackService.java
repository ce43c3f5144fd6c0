// Stand-in for the Umeng feedback SDK: a plain dialog with a text box; Send logs the text and the remark map.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";
	private static FeedBackListener listener;
	private static Map<String, String> remarkMap;

	public static void setFeedBackListener(FeedBackListener l) {
		listener = l;
	}

	public static void setRemarkMap(Map<String, String> map) {
		remarkMap = map;
	}

	public static void openUmengFeedbackSDK(final Activity activity) {
		final EditText edit = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Feedback").setView(edit)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.onSubmitFB(activity);
						Log.i(TAG, "feedback: " + edit.getText() + " remark: " + remarkMap);
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
