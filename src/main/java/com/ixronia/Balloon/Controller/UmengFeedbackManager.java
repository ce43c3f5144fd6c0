/*
 * Singleton that opens the Umeng feedback screen on the activity from init. On first use it
 * registers a listener that attaches the stored user id to each submission.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;

import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.ixronia.Balloon.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class UmengFeedbackManager {

	/* 单件 */
	private static final UmengFeedbackManager manager = new UmengFeedbackManager();

	private UmengFeedbackManager() {

	}

	public static UmengFeedbackManager instance() {
		return manager;
	}

	/**
	 * Guards listener registration so it happens only on the first showfeadback call.
	 */
	private boolean bInit = false;
	private Activity mRootActivity = null;
	public void init(Activity root) {
		mRootActivity = root;
	}

	public void showfeadback() {
		
		if(!bInit)
		{
			bInit = true;
			// 自己设置fb服务
			FeedBackListener listener = new FeedBackListener() {
				public void onSubmitFB(Activity acitivity) {
					Map<String, String> remarkMap = new HashMap<String, String>();
					// Reads "userId" from the "lua++" shared strings at submit time, so the id
					// current at that moment is sent; it falls back to an empty string.
					remarkMap.put("uid", AppUtils.instance().loadSharedString("lua++", "userId", ""));
					UMFeedbackService.setRemarkMap(remarkMap);
				}
				
				@Override
		        public void onResetFB( Activity activity, Map< String, String > contactMap, Map< String, String > remarkMap ) {
				}
			};

			UMFeedbackService.setFeedBackListener(listener);
		}
		
		UMFeedbackService.openUmengFeedbackSDK(mRootActivity);
	}

}
