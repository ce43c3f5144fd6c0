/*
 * Holds the sharing platforms built from the controller config, the login account, and a SYNC or
 * STABLE state while user-info, OAuth verification and OAuth deletion requests go through
 * SocializeController. Listener objects such as UserInfoListener and DeleteOauthListener write
 * results back into the platform entries and call setState. setState passes the new state to one
 * internal listener, only when the state actually changes. authorize chooses deletion or
 * verification from the target's e flag.
 */
package com.umeng.socialize.view.b;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.SocializeController;

import java.util.ArrayList;
import java.util.List;

public class OauthManager {
	private static final String TAG = OauthManager.class.getName();
	Context context;
	List<com.umeng.socialize.bean.j> platforms;
	List<StateListener> stateListeners;
	SnsAccount loginAccount;
	private SyncState state;
	private SocializeController controller;
	private StateListener stateListener;

	public interface OauthCallback {
		public void onStart();

		public void onResult(com.umeng.socom.net.h.a result);// success or not
	}

	public OauthManager(Context c, String appKey) {
		context = c;
		// Starts STABLE, so the first SYNC set by a request counts as a change.
		state = SyncState.STABLE;
		stateListener = new e(this);
		controller = SocializeController.getController(appKey, SocializeController.RequestType.SOCIAL);
		platforms = com.umeng.socialize.common.i.a(context, controller.getConfig());

	}

	public enum SyncState {
		SYNC, STABLE;

	}

	public interface StateListener {
		void onStateChanged(SyncState state);
	}

	void updateAccounts(SocializeUser user) {
		for (SnsAccount account : user.accounts) {
			for (com.umeng.socialize.bean.j platformWrapper : platforms) {
				// Platform names match case-insensitively, e.g. an entry "abc" takes an account
				// reported as "ABC"; both names must be non-empty.
				if (!TextUtils.isEmpty(platformWrapper.a)
						&& !TextUtils.isEmpty(account.getPlatform())
						&& platformWrapper.a.equalsIgnoreCase(account.getPlatform())) {
					platformWrapper.h = account;
					platformWrapper.g = account.getUsid();
					// e is set only for a non-empty usid; an empty one leaves e as it was.
					if (!TextUtils.isEmpty(platformWrapper.g)) {
						platformWrapper.e = true;
					}
					// check default platform
					try {
						if (user.default_platform.toString().equals(platformWrapper.a)) {
							platformWrapper.f = true;
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void loadUserInfo() {
		UserInfoListener syncListener = new UserInfoListener(this);
		controller.getUserInfo(context, syncListener);
	}

	/**
	 * The outcome of the deletion is handled by DeleteOauthListener.
	 */
	public synchronized void removeAccount(com.umeng.socialize.bean.j target, OauthManager.OauthCallback callback) {
		controller.deleteOauth(context, OauthHelper.SHARE_MEDIA.convertToEmun(target.a),
				new DeleteOauthListener(this, callback, target));
	}

	public void addStateListener(StateListener listener) {
		// The list is created on first add; adding a listener already present, by equals, only
		// logs.
		if (stateListeners == null) {
			stateListeners = new ArrayList<StateListener>();
		}
		if (stateListeners.contains(listener)) {
			android.util.Log.d(TAG, "this OBListener has register..");
		} else {
			stateListeners.add(listener);
		}
	}

	public void removeStateListener(StateListener listener) {
		if (stateListeners != null && stateListeners.contains(listener)) {
			stateListeners.remove(listener);
		}
	}

	/**
	 * Setting the current state again does nothing, so the listener sees each transition once.
	 */
	public synchronized void setState(SyncState state) {
		if (this.state != state) {
			this.state = state;
			stateListener.onStateChanged(state);
		}

	}

	public List<com.umeng.socialize.bean.j> getPlatforms() {
		return platforms;
	}

	public synchronized void doOauth(final com.umeng.socialize.bean.j target, final OauthCallback callback) {
		if (callback != null) {
			// The callback's onStart runs before the request is issued.
			callback.onStart();
		}
		controller.doOauthVerify(context, OauthHelper.SHARE_MEDIA.convertToEmun(target.a),
				new h(this, callback, target));
	}

	public SnsAccount getLoginAccount() {
		return loginAccount;
	}

	public void authorize(final com.umeng.socialize.bean.j target, final OauthManager.OauthCallback callback) {
		if (target.e) {
			removeAccount(target, new i(this, callback, target));
		} else {
			doOauth(target, new j(this, callback, target));
		}
	}
}
