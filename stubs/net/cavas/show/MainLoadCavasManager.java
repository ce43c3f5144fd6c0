// Stand-in for the cavas ad service behind the Mogo wall: points kept in SharedPreferences, a plain dialog for the wall.
package net.cavas.show;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class MainLoadCavasManager {
	/** Preferences file and int key holding the points. */
	public static final String PREFS = "cavas_score";
	public static final String KEY_SCORE = "score";
	private static String adMogoKey;

	public static void setAdMogoKey(String key) {
		adMogoKey = key;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getScore(Context context) {
		return prefs(context).getInt(KEY_SCORE, 0);
	}

	public static void plusScore(Context context, int points) {
		prefs(context).edit().putInt(KEY_SCORE, getScore(context) + points).commit();
	}

	public static void minusScore(Context context, int points) {
		prefs(context).edit().putInt(KEY_SCORE, getScore(context) - points).commit();
	}

	public static void openOffer(Context context) {
		new AlertDialog.Builder(context).setTitle("Mogo offers")
				.setMessage("key: " + adMogoKey + "\npoints: " + getScore(context))
				.setPositiveButton("OK", null).show();
	}
}
