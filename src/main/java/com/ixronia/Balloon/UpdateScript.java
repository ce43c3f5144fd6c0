package com.ixronia.Balloon;

import com.ixronia.Balloon.util.Logx;

/**
 * Drops downloaded scripts the engine failed to load, and notices when the game has stored new
 * scripts during this run (StartActivity.onPause then ends the process).
 */
public class UpdateScript {

	// Script version this run started with; null until checkScriptValid has run.
	private static volatile String sStartVersion = null;
	private static volatile boolean bUpdated = false;

	public static void checkScriptValid() {
		AppUtils utils = AppUtils.instance();
		if ("error".equals(utils.loadSharedString(AppUtils.PackageCategory, "scriptValid", ""))) {
			Logx.d("UpdateScript", "scripts failed to load, dropping " + StartActivity.getLuaPath());
			AppUtils.deletePath(StartActivity.getLuaPath());
			utils.saveSharedString(AppUtils.PackageCategory, "version", "0.0");
			utils.saveSharedString(AppUtils.PackageCategory, "scriptValid", "");
		}
		bUpdated = false;
		sStartVersion = utils.getScriptVersion();
	}

	public static void checkScriptDonwload() {
		String start = sStartVersion;
		if (start != null && !start.equals(AppUtils.instance().getScriptVersion())) {
			bUpdated = true;
		}
	}

	public static boolean isUpdatedScripts() {
		return bUpdated;
	}
}
