/*
 * Applies a user-info fetch to the owning OauthManager. onStart sets SYNC; onComplete sets e, and
 * stores the mapped value in g, on each platform found in the map from OauthHelper.a, then on
 * status 200 with accounts merges the user through updateAccounts, and always ends in STABLE.
 */
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;
import java.util.Set;

class UserInfoListener implements SocializeListeners.FetchUserListener {
	final OauthManager owner;

	UserInfoListener(OauthManager owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete(int status, SocializeUser user) {
		Map<OauthHelper.SHARE_MEDIA, String> oauthList = OauthHelper.a(owner.context);
		if (oauthList != null && oauthList.size() > 0) {
			Set<OauthHelper.SHARE_MEDIA> keys = oauthList.keySet();
			for (com.umeng.socialize.bean.j w : owner.platforms) {
				OauthHelper.SHARE_MEDIA e = OauthHelper.SHARE_MEDIA.convertToEmun(w.a);
				if (keys.contains(e)) {
					w.e = true;
					w.g = oauthList.get(e);
				}
			}
		}
		if (status == 200 && (user != null && user.accounts != null)) {
			if (user.loginAccount != null) {
				// A null loginAccount keeps the previous one.
				owner.loginAccount = user.loginAccount;
			}
			owner.updateAccounts(user);
		} else {
			com.umeng.socialize.bean.a.a(owner.context, status, null);
		}
		owner.setState(OauthManager.SyncState.STABLE);
	}

	@Override
	public void onStart() {
		owner.setState(OauthManager.SyncState.SYNC);
	}
}
