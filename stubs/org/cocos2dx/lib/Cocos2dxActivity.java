// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity that keeps the package
// name the engine would use to find the game's resources.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	private static String packageName;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}
}
