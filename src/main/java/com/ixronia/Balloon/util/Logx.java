package com.ixronia.Balloon.util;

import android.util.Log;

import com.ixronia.Balloon.StartActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs to logcat; while S_DEBUG is set, each line is also appended to
 * StartActivity.getUserPath() + "/log/.log.txt" as "tag: msg".
 */
public class Logx {

	public static volatile boolean S_DEBUG = false;

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		append(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		append(tag, msg);
	}

	// Synchronized: many threads log into the one file.
	private static synchronized void append(String tag, String msg) {
		if (!S_DEBUG)
			return;
		try {
			File folder = new File(StartActivity.getUserPath() + "/log");
			folder.mkdirs();
			FileWriter writer = new FileWriter(new File(folder, ".log.txt"), true);
			writer.write(tag + ": " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e("Logx", e.toString());
		}
	}
}
