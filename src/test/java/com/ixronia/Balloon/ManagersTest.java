/*
 * Checks StartActivity's entry points for the edit box, photo picker, mail, in-app browser and app
 * wall, each through the Lua callback line it produces. Each test starts the activity and clears
 * earlier lines, then calls in and idles the main looper where work is posted. It then acts on the
 * view, dialog or intent that appeared, as a user or the system would, to trigger the next
 * callback. CONFIG is a cached wall configuration that is written to shared preferences so the
 * wall can load.
 */
package com.ixronia.Balloon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.MogoOffersManager;
import com.ixronia.Balloon.ui.BalloonWebbrowser;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	/**
	 * A wall configuration with one entry of type 270. The points test writes the same 270 as an
	 * opened offer.
	 */
	private static final String CONFIG = "{\"extra\":{\"location_on\":0,\"timestamp\":\"\",\"offerType\":1},"
			+ "\"rations\":[{\"nid\":\"n1\",\"type\":270,\"key\":\"k1\",\"nname\":\"Mogo\",\"weight\":100}]}";

	@Test
	public void editBoxIsPlacedScaledAndEndsWithItsText() {
		StartActivity activity = Game.start().get();
		Game.clear();
		final RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.textcontainer);
		final int before = container.getChildCount();
		StartActivity.startEditBox("t2edit", 11, 21, 101, 31, "", 12, "hello", "", "t", "t2Began", "t2Ended");
		Game.waitFor(new Game.Condition() {
			public boolean met() {
				return container.getChildCount() > before;
			}
		});
		// The edit box appears asynchronously as a new child after the existing ones, so the test
		// waits for the child count to grow and takes the child at the old count.
		EditText edit = (EditText) container.getChildAt(before);
		assertEquals("hello", edit.getText().toString());
		double scale = AppUtils.instance().getScale();
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) edit.getLayoutParams();
		// The box is placed in scaled design units. Left is (int)(11 * scale) plus the x offset,
		// top is (int)(21 * scale), width is (int)(101 * scale) and height is (int)(31 * scale).
		// At scale 2 with no offset that gives 22, 42, 202 and 62.
		assertEquals((int) ((int) (11 * scale) + AppUtils.instance().getXoffset()), parms.leftMargin);
		assertEquals((int) (21 * scale), parms.topMargin);
		assertEquals((int) (101 * scale), parms.width);
		assertEquals((int) (31 * scale), parms.height);

		edit.setText("typed");
		// endEditBox reports the current text, not the initial hello, with the box name as both
		// keys.
		StartActivity.endEditBox("t2edit");
		assertEquals("lua: t2Ended(typed, t2edit, t2edit)", Game.lua("t2Ended"));
		// Hiding is followed by an idle so the view change has run before GONE is checked.
		StartActivity.hideEditBox("t2edit");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void photoFromGalleryIsSavedAndCancelIsTold() {
		StartActivity activity = Game.start().get();
		Game.clear();
		File saveTo = new File(activity.getFilesDir(), "t2photo.png");
		StartActivity.startPhotoFrame(saveTo.getPath(), "t2Selected", "t2Cancelled");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels and reports three empty arguments.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("lua: t2Cancelled(, , )", Game.lua("t2Cancelled"));

		StartActivity.startPhotoFrame(saveTo.getPath(), "t2Selected", "t2Cancelled");
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 of the dialog opens the gallery picker, started for a result with request code
		// 3021.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(3021, pick.requestCode);

		// The result carries a small bitmap in the data extra. Delivering it makes the activity
		// write the image to the save path and report that path.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, data);
		assertEquals("lua: t2Selected(" + saveTo.getPath() + ", , )", Game.lua("t2Selected"));
		assertTrue(saveTo.length() > 0);
	}

	@Test
	public void sendmailStartsTheChooserWithAddressesAndSubject() {
		StartActivity activity = Game.start().get();
		Game.clear();
		// The comma-separated recipients become an EXTRA_EMAIL array. The callback reports 0 at
		// once, before any mail app is chosen.
		StartActivity.sendmail("t2 subject", "body", 0, "a@x.org,b@x.org", "", "", "t2Mailed");
		assertEquals("lua: t2Mailed(0, , )", Game.lua("t2Mailed"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped inside the chooser as EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "a@x.org", "b@x.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("t2 subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void webViewOpensTheBrowserAndClosingIsTold() {
		StartActivity activity = Game.start().get();
		Game.clear();
		// Only the name and the URL are checked here. Closing the browser reports the name through
		// the last callback.
		StartActivity.startWebView("t2web", "http://localhost/t2", "t", "t2Req", "t2Started", "t2Finished", "t2Failed", "t2Closed");
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BalloonWebbrowser.class.getName(), intent.getComponent().getClassName());

		BalloonWebbrowser browser = Robolectric.buildActivity(BalloonWebbrowser.class, intent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.balloon_webbrowser);
		assertEquals("http://localhost/t2", shadowOf(web).getLastLoadedUrl());
		// Back in the browser is consumed, finishes the browser and sends the closed callback.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(browser.isFinishing());
		assertEquals("lua: t2Closed(t2web, , )", Game.lua("t2Closed"));
	}

	@Test
	public void mangoAppwallLoadsFromTheCachedConfigAndReportsPoints() {
		StartActivity activity = Game.start().get();
		Game.clear();
		// No cached config: the wall fails to load.
		MogoOffersManager.listSize = 0;
		StartActivity.startMangoAppwall("t2none", "t2Loaded", "t2LoadFailed", "t2Earned");
		assertEquals("lua: t2LoadFailed(t2none, , )", Game.lua("t2LoadFailed"));

		// A cached config: it loads.
		MogoOffer.clear();
		MogoOffersManager.listSize = 0;
		// The config is read from a preferences file named by the wall key, under that key joined
		// with the suffix written here.
		activity.getSharedPreferences("t2wall", Context.MODE_PRIVATE).edit().putString("t2wallcn512offer_config", CONFIG).commit();
		StartActivity.startMangoAppwall("t2wall", "t2Loaded", "t2LoadFailed", "t2Earned");
		assertEquals("lua: t2Loaded(t2wall, , )", Game.lua("t2Loaded"));

		// Points: the local score first, then the wall's score once its offer was opened.
		Game.clear();
		activity.getSharedPreferences("mogo_offer_points", Context.MODE_PRIVATE).edit().putInt("score", 20).commit();
		activity.getSharedPreferences("cavas_score", Context.MODE_PRIVATE).edit().putInt("score", 50).commit();
		activity.getSharedPreferences("opened_offer", Context.MODE_PRIVATE).edit().putString("offers", "270").commit();
		StartActivity.requestMangoAppWallPoints();
		// Both reports may come on later looper turns, so the test waits for two lines. Game.clear
		// above makes them the first two.
		Game.waitFor(new Game.Condition() {
			public boolean met() {
				return Game.lines().size() >= 2;
			}
		});
		assertEquals("lua: t2Earned(20, t2wall, )", Game.lines().get(0));
		assertEquals("lua: t2Earned(50, t2wall, )", Game.lines().get(1));
		// Lets the wall's 100 ms guard on point reports lapse for later tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

}
