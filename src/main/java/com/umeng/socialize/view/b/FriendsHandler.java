/*
 * Handles FriendsLoader messages on the thread whose Looper it was created on, reading and writing
 * the loader's friends, uid and listener fields directly.
 */
package com.umeng.socialize.view.b;

import android.os.Handler;
import android.os.Message;

class FriendsHandler extends Handler{
	final FriendsLoader owner;
	FriendsHandler(FriendsLoader owner){
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case FriendsLoader.MSG_NO_FRIENDS:
			// Ignored until a friends list is held.
			if (owner.friends != null && owner.listener != null) {
				owner.listener.onNoFriends();
			}
			break;
		case FriendsLoader.MSG_LOAD:
			// A null list marks the first load, reported as onFriendsLoaded; any later load
			// re-queries the store and reports onFriendsUpdated.
			if (owner.friends == null) {
				owner.friends = owner.queryFriends(owner.uid);
				if (owner.listener != null) {
					owner.listener.onFriendsLoaded(owner.friends);
				}
			} else {
				owner.friends = owner.queryFriends(owner.uid);
				if (owner.listener != null) {
					owner.listener.onFriendsUpdated(owner.friends);
				}
			}
			break;
		case FriendsLoader.MSG_REFRESH:
			if (owner.friends != null && owner.listener != null) {
				owner.listener.onRefresh();
			}
		default:
			break;
		}
	}
}
