/*
 * Singleton for web content: it opens URLs externally, launches BalloonWebbrowser, and manages
 * keyed WebViews embedded in the layout passed to initwithLayout, which must run first. Each
 * embedded view is created hidden on first use of its key. It is then positioned from scaled
 * coordinates and reloaded on every start call, and shown or hidden by key. Link taps in these
 * views are not followed but passed to the callback stored for that view.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgentJSInterface;
import com.ixronia.Balloon.AppUtils;
import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.ui.BalloonWebbrowser;

import java.util.HashMap;

public class WebviewManager {
	
	/* 单件 */
	private static final WebviewManager manager = new WebviewManager();

	private WebviewManager() {

	}

	public static WebviewManager instance() {
		return manager;
	}

	private RelativeLayout mLayout = null;
	private Activity mRootActivity = null;
	private double mScale;
	private double mXOffset;

	/**
	 * Scale and x offset are read only here, so a later change in AppUtils is not seen until this
	 * runs again.
	 */
	public void initwithLayout(Activity root, RelativeLayout layout) {
		mRootActivity = root;
		mLayout = layout;
		mScale = AppUtils.instance().getScale();
		mXOffset = AppUtils.instance().getXoffset();
	}

	public void openUrl(Message msg) {
		Uri uri = Uri.parse(msg.getData().getString("curl"));
		try {
			// Hands the URL to whatever app handles ACTION_VIEW; with no such app the call does
			// nothing.
			mRootActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
		}
	}

	public void startWebview(Message msg) {
		Intent web_intent = new Intent();
		web_intent.setClass(mRootActivity, BalloonWebbrowser.class);
		// The whole bundle is passed on, so BalloonWebbrowser receives every key the caller set.
		web_intent.putExtra("data", msg.getData());
		mRootActivity.startActivity(web_intent);
	}

	/**
	 * Key to embedded view; entries are never removed, so each key keeps one view for the life of
	 * this singleton.
	 */
	protected final HashMap<String, WebView> mWebViewMap = new HashMap<String, WebView>();

	public void startNoticeViewWithHtmlString(Message msg) {
		WebView view;

		String sKeyString = msg.getData().getString("key");

		// For an existing key only position and content change; the "requestURLFunc" from the
		// first call stays on the view's client.
		if (mWebViewMap.containsKey(sKeyString)) {
			view = mWebViewMap.get(sKeyString);
		} else {
			view = new WebView(mRootActivity);
			// Created hidden, so the view appears only after showNoticeView is called with its
			// key.
			view.setVisibility(View.GONE);
			// A colour of 0 is fully transparent, letting the layout behind show through.
			view.setBackgroundColor(0);
			view.setInitialScale(100);
			view.setVerticalScrollBarEnabled(true);
			MyWebViewClient client = new MyWebViewClient();
			client.setfunc(msg.getData().getString("requestURLFunc"));
			client.setkey(sKeyString);
			view.setWebViewClient(client);
			// 添加友盟统计的 js接口。
			new MobclickAgentJSInterface(mRootActivity, view);
			mLayout.addView(view);
			mWebViewMap.put(sKeyString, view);
		}

		if (view != null) {
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Only x gets the offset. For example, x = 100, scale 1.5 and offset 20 give
			// leftMargin 170, while y = 40 gives topMargin 60.
			parms.leftMargin = (int) ((int) (msg.getData().getInt("x")
					* mScale) + mXOffset);
			parms.topMargin = (int) (msg.getData().getInt("y") * mScale);
			parms.width = (int) (msg.getData().getInt("width") * mScale);
			parms.height = (int) (msg.getData().getInt("height") * mScale);

			// 设置数据属性
			view.setLayoutParams(parms);
			view.loadData(msg.getData().getString("htmlString"),
					"text/html; charset=UTF-8", null);

			// lua回调
			StartActivity.toHandle_LuaFunction(msg.getData().getString(
					"finishedLoadFunc"), sKeyString, "", "");
		}
	}

	public void startNoticeViewWithUrl(Message msg) {
		WebView view;

		String sKeyString = msg.getData().getString("key");

		if (mWebViewMap.containsKey(sKeyString)) {
			view = mWebViewMap.get(sKeyString);
		} else {
			view = new WebView(mRootActivity);
			view.setVisibility(View.GONE);
			view.setBackgroundColor(0);
			view.setInitialScale(100);
			view.setVerticalScrollBarEnabled(true);

			// 添加友盟统计的 js接口。
			new MobclickAgentJSInterface(mRootActivity, view);
			MyWebViewClient client = new MyWebViewClient();
			client.setfunc(msg.getData().getString("requestURLFunc"));
			client.setkey(sKeyString);
			view.setWebViewClient(client);
			mLayout.addView(view);
			mWebViewMap.put(sKeyString, view);
		}

		if (view != null) {
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			parms.leftMargin = (int) ((int) (msg.getData().getInt("x")
					* mScale) + mXOffset);
			parms.topMargin = (int) (msg.getData().getInt("y") * mScale);
			parms.width = (int) (msg.getData().getInt("width") * mScale);
			parms.height = (int) (msg.getData().getInt("height") * mScale);

			// 设置数据属性
			view.setLayoutParams(parms);
			view.loadUrl(msg.getData().getString("urlString"));
		}

	}

	public void hideNoticeView(Message msg) {
		String sKeyString = msg.getData().getString("key");
		// Unknown keys are ignored.
		if (mWebViewMap.containsKey(sKeyString)) {
			WebView view = mWebViewMap.get(sKeyString);
			view.setVisibility(View.GONE);
		}
	}

	public void showNoticeView(Message msg) {
		String sKeyString = msg.getData().getString("key");
		// Unknown keys are ignored.
		if (mWebViewMap.containsKey(sKeyString)) {
			WebView view = mWebViewMap.get(sKeyString);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the callback name and the key of one embedded view, so a link tap can say which view
	 * it came from.
	 */
	private class MyWebViewClient extends WebViewClient {

		private String sfun;
		private String sKey;

		public void setfunc(String func) {
			sfun = func;
		}

		public void setkey(String key) {
			sKey = key;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// url是点击的链接地址
			// 跳转回lua进行处理
			StartActivity
					.toHandle_LuaFunction(sfun, sKey, url, "LinkClicked");

			// Returning true stops the WebView from navigating, so the page stays and the callback
			// alone decides what a tapped link does.
			return true;
		}
	}

}
