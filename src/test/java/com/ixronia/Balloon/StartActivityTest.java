/*
 * Checks that launching StartActivity shows the LuaGLSurfaceView game view with the welcome screen
 * visible, and that onLuaLoaded later hides the welcome screen.
 */
package com.ixronia.Balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startShowsTheGameViewAndLuaLoadedHidesTheWelcomeScreen() {
		final StartActivity activity = Game.start().get();

		assertTrue(activity.findViewById(R.id.balloon_surfaceview) instanceof LuaGLSurfaceView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.balloon_surfaceview).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomescreen).getVisibility());

		// The hiding is checked through Game.waitFor with a condition rather than right after the
		// call.
		StartActivity.onLuaLoaded();
		Game.waitFor(new Game.Condition() {
			public boolean met() {
				return activity.findViewById(R.id.welcomescreen).getVisibility() == View.GONE;
			}
		});
	}
}
