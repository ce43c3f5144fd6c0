// Stand-in for the Umeng analytics JavaScript bridge of a WebView: does nothing.
package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebView;

public class MobclickAgentJSInterface {
	public MobclickAgentJSInterface(Context context, WebView view) {
	}
}
