/*
 * Full-screen WebView activity that loads the bundle's "urlString" with JavaScript enabled. It
 * reports link navigation, page start and finish, load errors and closing to Lua callbacks named
 * under bundle keys. Back walks the page history and closes the activity only when no history is
 * left.
 */
package com.ixronia.Balloon.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixronia.Balloon.R;
import com.ixronia.Balloon.StartActivity;

/**
 * Full-screen browser started by WebviewManager.startWebview with StartActivity.startWebView's
 * bundle under the "data" extra. Each page event is told to the bundle's callback with its "key".
 */
public class BalloonWebbrowser extends Activity {

	private WebView mWebView;
	private Bundle mData;
	private boolean mClosedTold = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balloon_webbrowser);
		// The extras bundle must be present, because every later report reads callback names and
		// the key from it.
		mData = getIntent().getBundleExtra("data");

		mWebView = (WebView) findViewById(R.id.balloon_webbrowser);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				tellLua("requestURLFunc", url, "");
				// false: the link loads in this same view.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				tellLua("startedLoadFunc", url, "");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				tellLua("finishedLoadFunc", url, "");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Passes the failing URL and the error description as the second and third
				// parameters.
				tellLua("failedLoadFunc", failingUrl, description);
			}
		});
		mWebView.loadUrl(mData.getString("urlString"));
	}

	private void tellLua(String funcKey, String param2, String param3) {
		// Parameter order: the key, then the event's URL or an empty string, then the description
		// or an empty string.
		StartActivity.toHandle_LuaFunction(mData.getString(funcKey), mData.getString("key"), param2, param3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After following two links, for example, two presses return to the first page and a
			// third closes the activity.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// onClosedFunc is told once, whichever of finish and onDestroy comes first.
	private void tellClosed() {
		if (!mClosedTold) {
			mClosedTold = true;
			tellLua("onClosedFunc", "", "");
		}
	}

	@Override
	public void finish() {
		tellClosed();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also covers the activity being destroyed without finish having been called.
		tellClosed();
		super.onDestroy();
	}
}
