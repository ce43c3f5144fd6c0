package com.ixronia.Balloon.Appwall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.MogoOfferPointCallBack;
import com.adsmogo.offers.MogoOffersManager;
import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.Logx;

import java.util.concurrent.TimeUnit;

/**
 * Drives the Mango (AdsMogo) offer wall through MogoOffer.
 */
public class AppwallManager {

	/* 单件 */
	private static final AppwallManager manager = new AppwallManager();

	private AppwallManager() {
	}

	public static AppwallManager instance() {
		return manager;
	}

	private Activity mRootActivity = null;
	private boolean mStarted = false;

	public void init(Activity root) {
		mRootActivity = root;
	}

	public void startMangoAppwall(Message msg) {
		Bundle bundle = msg.getData();
		final String sKey = bundle.getString("Key");
		final String sFinished = bundle.getString("onLoadingFinished");
		final String sFailed = bundle.getString("onLoadingFailed");
		final String sEarned = bundle.getString("onEarnedPoints");

		MogoOffer.init(mRootActivity, sKey);
		mStarted = true;
		MogoOffer.addPointCallBack(new MogoOfferPointCallBack() {
			public void updatePoint(long point) {
				StartActivity.toHandle_LuaFunction(sEarned, String.valueOf(point), sKey, "");
			}
		});

		// MogoOffer.scheduler has one thread, so this runs after the init task scheduled above.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		MogoOffer.scheduler.schedule(new Runnable() {
			public void run() {
				final String sFunc = MogoOffersManager.listSize > 0 ? sFinished : sFailed;
				Logx.d("AppwallManager", "offers loaded: " + MogoOffersManager.listSize);
				mainHandler.post(new Runnable() {
					public void run() {
						StartActivity.toHandle_LuaFunction(sFunc, sKey, "", "");
					}
				});
			}
		}, 0, TimeUnit.SECONDS);
	}

	public void hideMangoAppwall(Message msg) {
		// Nothing to hide: MogoOffer's walls are screens of their own.
	}

	public void showMangoAppwall(Message msg) {
		MogoOffer.showOffer(mRootActivity);
	}

	public void requestMangoAppWallPoints(Message msg) {
		MogoOffer.RefreshPoints(mRootActivity);
	}

	public void DestroyAppwall() {
		// MogoOffer and MogoOffersManager create Handlers when loaded, which throws on a thread
		// without a Looper (a crash handler's), so they are touched only once started.
		if (mStarted) {
			MogoOffer.clear();
		}
	}
}
