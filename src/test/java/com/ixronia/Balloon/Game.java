package com.ixronia.Balloon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts StartActivity as the launcher would and reads the lines that the engine
 * stand-in prints for each Lua callback.
 */
public final class Game {
	private static final List<String> lua = new ArrayList<String>();

	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			@Override
			public void write(int b) {
				out.write(b);
				if (b == '\n') {
					synchronized (lua) {
						if (line.toString().startsWith("lua: ")) {
							lua.add(line.toString());
						}
					}
					line.setLength(0);
				} else {
					line.append((char) b);
				}
			}
		}, true));
	}

	private Game() {
	}

	/** Builds StartActivity and idles the main looper until the background check has handed over. */
	public static ActivityController<StartActivity> start() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		final View splash = controller.get().findViewById(R.id.splashscreen);
		waitFor(new Condition() {
			public boolean met() {
				return splash.getVisibility() == View.GONE;
			}
		});
		return controller;
	}

	public interface Condition {
		boolean met();
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first engine line for funcName printed since the last clear, waited for. */
	public static String lua(final String funcName) {
		waitFor(new Condition() {
			public boolean met() {
				return find(funcName) != null;
			}
		});
		return find(funcName);
	}

	/** Every engine line printed since the last clear. */
	public static List<String> lines() {
		synchronized (lua) {
			return new ArrayList<String>(lua);
		}
	}

	public static void clear() {
		synchronized (lua) {
			lua.clear();
		}
	}

	private static String find(String funcName) {
		for (String line : lines()) {
			if (line.startsWith("lua: " + funcName + "(")) {
				return line;
			}
		}
		return null;
	}
}
