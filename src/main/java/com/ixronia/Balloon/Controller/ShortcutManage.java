/*
 * Singleton that asks the launcher, once per install, for a home-screen shortcut that starts
 * StartActivity. A boolean "shortcut" flag in the private "application_persist" preferences
 * records that the request was sent, and init must be called first because both preference access
 * and the broadcast use the activity.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixronia.Balloon.R;
import com.ixronia.Balloon.StartActivity;

public class ShortcutManage {

private static final ShortcutManage manager = new ShortcutManage();
	
	private ShortcutManage() {

	}

	public static ShortcutManage instance() {
		return manager;
	}

	private Activity mRootActivity = null;

	public void init(Activity root) {
		mRootActivity = root;
	}
	
	private boolean loadCreateShortState()
	{
		SharedPreferences share_reader = mRootActivity.getSharedPreferences(
				"application_persist", Context.MODE_PRIVATE);
		// Defaults to false, so a fresh install with no stored flag sends the request.
		return share_reader.getBoolean("shortcut", false);
	}
	
	private void saveCreateShortState(boolean bCreated) {
		SharedPreferences share_writer = mRootActivity
				.getSharedPreferences("application_persist", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = share_writer.edit();
		edit.putBoolean("shortcut", bCreated);
		// commit writes synchronously, so the flag is on disk before createShortcut returns.
		edit.commit();
	}
	
	public void createShortcut()
	{
		// Only on the first start: asks the launcher for a home-screen shortcut to StartActivity.
		if (!loadCreateShortState()) {
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			launch.setClass(mRootActivity, StartActivity.class);

			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mRootActivity.getString(R.string.app_name));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mRootActivity, R.drawable.icon));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			// Asks the launcher not to add a second copy if a matching shortcut already exists.
			shortcut.putExtra("duplicate", false);
			mRootActivity.sendBroadcast(shortcut);
			// The flag is saved once the broadcast is sent, whether or not a launcher acted on it,
			// so the request is never repeated.
			saveCreateShortState(true);
		}
	}	
	

}
