package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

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
	
	/**
	 * Reads and writes the "shortcut" flag in the private "application_persist" preferences. The
	 * flag is false until a save happens.
	 */
	private boolean loadCreateShortState()
	{
		SharedPreferences share_reader = mRootActivity.getSharedPreferences(
				"application_persist", Context.MODE_PRIVATE);
		return share_reader.getBoolean("shortcut", false);
	}
	
	private void saveCreateShortState(boolean bCreated) {
		SharedPreferences share_writer = mRootActivity
				.getSharedPreferences("application_persist", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = share_writer.edit();
		edit.putBoolean("shortcut", bCreated);
		// commit writes synchronously, so the flag is stored before this method returns.
		edit.commit();
	}
	
	public void createShortcut()
	{
	}	
	

}
