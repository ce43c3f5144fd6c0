/*
 * Loads a user's friends for one sharing platform from a local store, sorted by the first letter
 * of their pinyin, and calls controller.getFriends when the store has none. loadFriends first
 * reports a preview of at most LOCAL_LIMIT entries, then the full sorted list. When that list is
 * empty it sets friends to null before fetching, so the handler reports the next MSG_LOAD as
 * onFriendsLoaded rather than onFriendsUpdated. The listener must be set before loadFriends to
 * receive these calls.
 */
package com.umeng.socialize.view.b;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.socialize.bean.UFriend;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.SocializeController;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsLoader {

	static final String TAG = FriendsLoader.class.getName();
	/**
	 * Upper bound on the quick local preview.
	 */
	private static final int LOCAL_LIMIT = 5;
	static final int MSG_REFRESH = 1;// 需要更新好友列表的时候发送
	static final int MSG_LOAD = 2;// 好友数据从服务器拉取完成时发送
	static final int MSG_NO_FRIENDS = 3;// 服务器返回好友数为0的时候

	Context context;
	private SocializeController controller;
	Handler handler;
	private OauthHelper.SHARE_MEDIA platform;
	List<UFriend> friends;
	FriendsListener listener;
	private List<UFriend> localFriends;
	private String appKey;
	String uid;
	com.umeng.socialize.a.b friendDb;

	public FriendsLoader(Context context, OauthHelper.SHARE_MEDIA platform, String appKey) {
		this.appKey = appKey;
		this.context = context;
		this.platform = platform;
		uid = OauthHelper.b(this.context, platform);
		// The Handler binds to the Looper of the constructing thread, so the loader must be
		// created on a thread that has one, such as the main thread.
		handler = new FriendsHandler(this);
		// 获取控制器
		controller = SocializeController.getController(this.appKey, SocializeController.RequestType.SOCIAL);
		friendDb = new com.umeng.socialize.a.b(this.context);

	}

	/**
	 * 按拼音查询好友，获取全部
	 */
	List<UFriend> queryFriends(String uid) {
		List<UFriend> fs = friendDb.a(uid);
		if (fs != null) {
			// Collections.sort is stable, so friends with the same leading letter, and all those
			// without one, keep the order the store returned.
			Collections.sort(fs, new PinyinComparator());
		}
		return fs;
	}

	/**
	 * 按拼音排序好友
	 */
	private class PinyinComparator implements Comparator {

		public int compareByPinyin(UFriend lc, UFriend rc) {
			UFriend.a l = lc.getPinyin();
			UFriend.a r = rc.getPinyin();
			// An entry counts as lettered when its pinyin field b starts with A-Z. Lettered
			// entries sort before the rest, and two lettered ones by the difference of their first
			// chars, e.g. 'B' - 'D' = -2.
			if ((l != null && !TextUtils.isEmpty(l.b) && isUpperCase(l.b.charAt(0)))) {
				if ((r != null && !TextUtils.isEmpty(r.b) && isUpperCase(r.b.charAt(0)))) {
					return (l.b.charAt(0) - r.b.charAt(0));
				} else {
					return -1;
				}
			} else if ((r != null && !TextUtils.isEmpty(r.b) && isUpperCase(r.b.charAt(0)))) {
				return 1;
			} else {
				// Neither starts with a letter: they rank equal.
				return 0;
			}
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return this.compareByPinyin((UFriend) lhs, (UFriend) rhs);
		}
	}

	private boolean isUpperCase(char c) {
		// 64 and 91 bound the ASCII range 'A' through 'Z', so lowercase letters do not count.
		return 64 < c && c < 91;
	}

	/**
	 * 查询本地最多5个好友
	 */
	private List<UFriend> queryLocalFriends(String uid) {
		return friendDb.a(uid, LOCAL_LIMIT);
	}

	/**
	 * 获取最近最新的信息
	 */
	public void loadFriends() {
		localFriends = queryLocalFriends(uid);
		if (listener != null) {
			listener.onLocalFriends(localFriends);
		}
		friends = queryFriends(uid);
		if (friends == null || friends.size() == 0) {
			friends = null;
			fetchFriends();
		} else {
			if (listener != null) {
				listener.onFriendsLoaded(friends);
			}
		}

	}

	public interface FriendsListener {
		void onLocalFriends(List<UFriend> fs);

		void onFriendsLoaded(List<UFriend> fs);

		void onFriendsUpdated(List<UFriend> fs);

		void onNoFriends();

		void onRefresh();
	}

	// 保存好友到本地
	public void saveFriend(UFriend f) {
		if (f != null) {
			friendDb.a(f);
		}
	}

	public void setListener(FriendsListener l) {
		listener = l;
	}

	public void fetchFriends() {
		c l = new c(this);
		controller.getFriends(context, l, platform);
	}
}
