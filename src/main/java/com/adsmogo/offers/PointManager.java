/*
 * Keeps one integer score in a private SharedPreferences file. Plus and minus read the stored
 * value (0 when absent), add or subtract, and write the result back synchronously with commit.
 */
package com.adsmogo.offers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local score, kept in the app's SharedPreferences.
 */
public class PointManager {
	private static final String PREFS_NAME = "mogo_offer_points";
	private static final String KEY_SCORE = "score";
	private SharedPreferences prefs;

	public PointManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public int getScore() {
		return prefs.getInt(KEY_SCORE, 0);
	}

	public void plusScore(int score) {
		prefs.edit().putInt(KEY_SCORE, getScore() + score).commit();
	}

	public void minusScore(int score) {
		prefs.edit().putInt(KEY_SCORE, getScore() - score).commit();
	}
}
