/*
 * Shows a scrollable error text passed in through the launching Intent and reports the error, plus
 * each pause and resume, to MobclickAgent.
 */
package com.ixronia.Balloon.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixronia.Balloon.R;

public class BugReportActivity extends Activity {

	private TextView reportContent;
	/**
	 * Intent extra key for the report text; if the caller leaves it out, getStringExtra returns
	 * null and the view shows no text.
	 */
	public static final String exceptionMsg = "exceptionMsg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		setContentView(R.layout.bug_report);
		reportContent = (TextView) findViewById(R.id.reportContent);
		// Lets the TextView scroll long stack traces by itself without a ScrollView.
		reportContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		Intent intent = getIntent();
		String msg = intent.getStringExtra(exceptionMsg);

		reportContent.setText(msg);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
