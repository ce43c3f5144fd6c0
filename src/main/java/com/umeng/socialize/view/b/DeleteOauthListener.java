/*
 * Relays the outcome of an OAuth deletion request. onStart moves the owning OauthManager to SYNC
 * and forwards to the optional callback; onComplete maps status 200 to SUCCESS and any other
 * status to FAIL, then returns the manager to STABLE.
 */
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class DeleteOauthListener implements SocializeListeners.SocializeClientListener {
	private final com.umeng.socialize.bean.j target;
	private final OauthManager.OauthCallback callback;
	final OauthManager owner;

	DeleteOauthListener(OauthManager owner, OauthManager.OauthCallback callback, com.umeng.socialize.bean.j target) {
		this.owner = owner;
		this.callback = callback;
		this.target = target;
	}

	@Override
	public void onComplete(int status, SocializeEntity entity) {
		// e is cleared on status 200, whether or not a callback was given.
		if (status == 200) {
			target.e = false;
		}
		if (callback != null) {
			if (status == 200) {
				callback.onResult(com.umeng.socom.net.h.a.SUCCESS);
			} else {
				callback.onResult(com.umeng.socom.net.h.a.FAIL);
			}
		}
		// Runs after the callback, so the callback still sees the SYNC state.
		owner.setState(OauthManager.SyncState.STABLE);
	}

	@Override
	public void onStart() {
		owner.setState(OauthManager.SyncState.SYNC);
		if (callback != null) {
			callback.onStart();
		}
	}
}
