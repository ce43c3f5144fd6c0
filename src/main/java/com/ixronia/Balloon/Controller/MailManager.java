/*
 * Builds a send-mail intent from a Message bundle's address lists, subject and body, hands it to
 * the system chooser, and reports the outcome to a Lua callback. init must set the activity before
 * sendmail runs.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.widget.Toast;

import com.ixronia.Balloon.R;
import com.ixronia.Balloon.StartActivity;

import java.util.ArrayList;

public class MailManager {

	/* 单件 */
	private static final MailManager manager = new MailManager();

	private MailManager() {
	}

	public static MailManager instance() {
		return manager;
	}

	private Activity mRootActivity = null;

	public void init(Activity root) {
		mRootActivity = root;
	}

	/**
	 * Opens a mail app through the chooser and tells "callbackFunc" "0"; with no mail app it
	 * shows a hint and tells "1".
	 */
	public void sendmail(Message msg) {
		Bundle bundle = msg.getData();
		String sCallback = bundle.getString("callbackFunc");

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, splitAddresses(bundle.getString("mailto")));
		intent.putExtra(Intent.EXTRA_CC, splitAddresses(bundle.getString("cc")));
		intent.putExtra(Intent.EXTRA_BCC, splitAddresses(bundle.getString("bcc")));
		intent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("subject"));
		// A nonzero bodyIsHTML sends the body as styled text parsed from HTML; zero passes the raw
		// string through.
		if (bundle.getInt("bodyIsHTML") != 0) {
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bundle.getString("body")));
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, bundle.getString("body"));
		}

		try {
			mRootActivity.startActivity(Intent.createChooser(intent, mRootActivity.getString(R.string.choosemail)));
			// "0" is reported as soon as the chooser starts, not when a mail is actually sent.
			StartActivity.toHandle_LuaFunction(sCallback, "0", "", "");
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mRootActivity, R.string.sendmailtip, Toast.LENGTH_SHORT).show();
			StartActivity.toHandle_LuaFunction(sCallback, "1", "", "");
		}
	}

	// Comma separated, trimmed; empty parts and a null list give no entry.
	private static String[] splitAddresses(String list) {
		ArrayList<String> addresses = new ArrayList<String>();
		if (list != null) {
			// For example, " a, ,b" gives ["a", "b"]: each part is trimmed, and blank parts are
			// dropped.
			for (String address : list.split(",")) {
				if (address.trim().length() > 0) {
					addresses.add(address.trim());
				}
			}
		}
		// When nothing is left, an empty array rather than null goes into the intent.
		return addresses.toArray(new String[0]);
	}
}
