/*
 * Robolectric tests for the static bridge methods of StartActivity that run screen and service
 * jobs: HTML and URL notice views, opening links, system message boxes, location reports,
 * feedback, sharing, update checks, online parameters, app paths and storage, and the crash
 * handler. Each test builds the activity through Game.start(), calls the bridge, and then checks
 * the outcome. The outcome is read from view state, shadow dialogs and intents, the log, or the
 * text that Game.lua returns for a Lua callback name. Bridge calls are followed by idle(), which
 * runs the tasks queued on the main looper, so that posted work has finished before the checks.
 */
package com.ixronia.Balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronia.Balloon.util.BugReportActivity;
import com.ixronia.Balloon.util.UncaughtExceptionHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.security.Permission;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

	/**
	 * Runs the tasks queued on the main looper, such as dialogs or view changes that a bridge call
	 * posts, before a test checks them.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the pixel size the tests expect from the layout code: the value times AppUtils' scale,
	 * truncated toward zero by the int cast; with a scale of 1.5, scaled(50) is 75, and with 0.75,
	 * scaled(101) is 75 because 75.75 is cut.
	 */
	private static int scaled(int v) {
		return (int) (v * AppUtils.instance().getScale());
	}

	/**
	 * Drains the looper first, since a dialog shown from posted work would not exist yet; then it
	 * returns the latest dialog and fails the test if none was shown.
	 */
	private static AlertDialog dialog() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Calls that reuse an id must reuse one WebView: the second start with t5html adds no child
	 * and only moves the existing view.
	 */
	@Test
	public void htmlNoticeViewJoinsHiddenAtTheScaledFrameAndSendsLinkClicks() {
		StartActivity activity = Game.start().get();
		Game.clear();
		RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.webcontainer);
		// The child count before the call is the index the new web view takes, whatever views the
		// layout already holds.
		int count = container.getChildCount();

		// The arguments are the id and the HTML, then x=100, y=50, width 200 and height 80, then
		// the request, start, finish and failure callback names; the finish callback gets the id
		// and two empty fields.
		StartActivity.startNoticeViewWithHtmlString("t5html", "<b>hi</b>", "", 100, 50, 200, 80, "", "t5Req", "t5Start", "t5Fin", "t5Fail");
		assertEquals("lua: t5Fin(t5html, , )", Game.lua("t5Fin"));
		assertEquals(count + 1, container.getChildCount());
		WebView view = (WebView) container.getChildAt(count);
		// A loaded view stays hidden until showNoticeView.
		assertEquals(View.GONE, view.getVisibility());
		assertEquals("<b>hi</b>", shadowOf(view).getLastLoadData().data);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Only x gets the X offset, added after scaling and truncated again: with scale 1 and an
		// offset of 12.5, x=100 gives a margin of 112.
		assertEquals((int) (scaled(100) + AppUtils.instance().getXoffset()), params.leftMargin);
		assertEquals(scaled(50), params.topMargin);
		assertEquals(scaled(200), params.width);
		assertEquals(scaled(80), params.height);

		StartActivity.startNoticeViewWithHtmlString("t5html", "<i>again</i>", "", 10, 20, 30, 40, "", "t5Req", "t5Start", "t5Fin", "t5Fail");
		idle();
		// Reusing the id keeps the same child at the same index; only the layout params change, so
		// y=20 becomes scaled(20).
		assertEquals(count + 1, container.getChildCount());
		assertSame(view, container.getChildAt(count));
		assertEquals(scaled(20), ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);

		StartActivity.showNoticeView("t5html");
		idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		// Returning true means the WebView does not navigate itself; the click goes to the request
		// callback with the id, the URL and the reason LinkClicked.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/a"));
		assertEquals("lua: t5Req(t5html, http://example.com/a, LinkClicked)", Game.lua("t5Req"));
		StartActivity.hideNoticeView("t5html");
		idle();
		assertEquals(View.GONE, view.getVisibility());
	}

	/**
	 * With x=0 the left margin is the X offset alone, truncated to int, which shows that the
	 * offset is added even when x adds nothing.
	 */
	@Test
	public void urlNoticeViewLoadsTheUrlInAHiddenView() {
		StartActivity activity = Game.start().get();
		RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.webcontainer);
		int count = container.getChildCount();

		StartActivity.startNoticeViewWithUrl("t5url", "http://example.com/n", 0, 10, 100, 60, "", "t5UrlReq", "s", "f", "e");
		idle();
		WebView view = (WebView) container.getChildAt(count);
		assertEquals(View.GONE, view.getVisibility());
		assertEquals("http://example.com/n", shadowOf(view).getLastLoadedUrl());
		assertEquals((int) AppUtils.instance().getXoffset(), ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin);
		assertEquals(scaled(60), view.getLayoutParams().height);
	}

	@Test
	public void openUrlStartsTheViewIntent() {
		StartActivity activity = Game.start().get();

		StartActivity.openUrl("http://example.com/t5");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/t5"), intent.getData());
	}

	/**
	 * The chosen button becomes the callback's first argument: positive gives 0, negative gives 1,
	 * and the third list item gives 2.
	 */
	@Test
	public void messageBoxesShowTheTextAndAnswerWithTheChosenRow() {
		Game.start();
		Game.clear();

		// The info box takes no callback name, so only its title and text are checked.
		StartActivity.SystemMessageBoxInfo("Info", "Saved", "OK");
		AlertDialog info = dialog();
		assertEquals("Info", shadowOf(info).getTitle().toString());
		assertEquals("Saved", message(info));

		StartActivity.SystemMessageBoxQueryYesNo("Quit", "Sure?", "Yes", "No", "t5Yes");
		AlertDialog query = dialog();
		assertEquals("Quit", shadowOf(query).getTitle().toString());
		assertEquals("Sure?", message(query));
		query.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("lua: t5Yes(0, , )", Game.lua("t5Yes"));

		StartActivity.SystemMessageBoxQueryYesNo("Quit", "Sure?", "Yes", "No", "t5No");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("lua: t5No(1, , )", Game.lua("t5No"));

		StartActivity.SystemMessageBoxSelectYesNoOther("Pick", "Which?", "Yes", "No", "Later", "t5Other");
		AlertDialog select = dialog();
		assertEquals("Pick", shadowOf(select).getTitle().toString());
		// The three-way box shows its labels as list items, so the third label sits at adapter
		// index 2 and is chosen with clickOnItem.
		assertEquals("Later", shadowOf(select).getAdapter().getItem(2));
		shadowOf(select).clickOnItem(2);
		assertEquals("lua: t5Other(2, , )", Game.lua("t5Other"));
	}

	@Test
	public void startLocationReportsTheLastKnownFixAsALuaTable() {
		StartActivity activity = Game.start().get();
		Game.clear();
		// A locale with a decimal comma still gives Lua numbers with points.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and a fix is simulated before startLocation, so that a fix
		// exists to report.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.904211);
		fix.setLongitude(116.40739);
		fix.setAltitude(43.5);
		fix.setAccuracy(5f);
		fix.setTime(1234567890L);
		shadowOf(manager).simulateLocation(fix);

		StartActivity.startLocation("t5Loc", "t5LocFail", "t5LocKey");
		try {
			// Latitude and longitude are written with five decimals (39.904211 becomes 39.90421)
			// and altitude with two (43.50). Accuracy 5.0 fills both the horizontal and the
			// vertical field, the time is a whole number, and the key comes twice.
			assertEquals("lua: t5Loc({[\"latitude\"]=39.90421,[\"longitude\"]=116.40739,[\"altitude\"]=43.50,"
					+ "[\"horizontalAccuracy\"]=5.0,[\"verticalAccuracy\"]=5.0,[\"timestamp\"]=1234567890}, t5LocKey, t5LocKey)", Game.lua("t5Loc"));
		} finally {
			// Restoring the locale in finally keeps a failed assertion from leaving German
			// formatting to later tests.
			Locale.setDefault(locale);
		}
		StartActivity.stopLocation();
		idle();

		// Started again after a stop, it hears new fixes once more.
		StartActivity.startLocation("t5Again", "t5LocFail", "t5LocKey");
		// The report for this start is read but not checked; only the later fix matters here.
		Game.lua("t5Again");
		fix.setLatitude(31.2304);
		fix.setTime(1234577890L);
		shadowOf(manager).simulateLocation(fix);
		// The new latitude 31.2304 shows up padded to five decimals as 31.23040.
		Game.waitFor(() -> Game.lines().toString().contains("=31.23040,"));
		StartActivity.stopLocation();
		idle();

		// This is one degree of longitude along the equator, about 111 km, with 1 m of tolerance.
		assertEquals(111125, StartActivity.getDistanceForLocations(0, 0, 0, 1), 1);
	}

	@Test
	public void feedbackSendCarriesTheStoredUserId() {
		Game.start();
		StartActivity.saveSharedString("lua++", "userId", "u42");

		StartActivity.showFeedback();
		AlertDialog feedback = dialog();
		feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The feedback stub logs its remark map on Send, so uid=u42 in any log under its tag shows
		// that the stored id went in under the key uid.
		boolean found = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMFeedbackService")) {
			found |= item.msg.contains("uid=u42");
		}
		assertTrue(found);
	}

	@Test
	public void sendWeiboSharesTheTextOnTheChosenPlatforms() {
		Game.start();

		// The platform list is split on semicolons; qq becomes TENCENT and sina becomes SINA, kept
		// in the given order.
		StartActivity.startWeiBo("t5share", "qq;sina", "t5Ok");
		// SendWeibo shares on the platforms chosen by the preceding startWeiBo, so the two calls
		// must come in this order.
		StartActivity.SendWeibo("hello weibo", "");
		AlertDialog share = dialog();
		assertEquals("Share", shadowOf(share).getTitle().toString());
		assertTrue(message(share).contains("hello weibo"));
		assertTrue(message(share).contains("platforms: [TENCENT, SINA]"));

		// An unknown platform name falls back to SINA.
		StartActivity.startWeiBo("t5share", "qq;foo", "t5Ok");
		StartActivity.SendWeibo("again", "");
		assertTrue(message(dialog()).contains("platforms: [TENCENT, SINA]"));

		// A screenshot that does not decode, null as on a device, shares the text alone.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		StartActivity.SendWeiboWithScreenShot("t5Ok", "shot", "/no/such.png");
		// The exact text is what the UMSnsService stub builds for a null picture, which shows that
		// the share took that path with no image bytes.
		assertEquals("shot\nimage: 0 bytes", message(dialog()));
	}

	/**
	 * The stub update agent answers on the main looper with status 1 (up to date), or with status
	 * 0 and the response once a newer version is set.
	 */
	@Test
	public void checkUpdateShowsTheDialogOnlyForANewerVersion() {
		Game.start();
		try {
			StartActivity.UMCheckUpdate();
			idle();
			// After idle the status-1 reply has run, and no dialog may have appeared.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			UmengUpdateAgent.setNewerVersion(new UpdateResponse("2.0", "log"));
			StartActivity.UMCheckUpdate();
			AlertDialog update = dialog();
			assertTrue(shadowOf(update).getTitle().toString().contains("2.0"));
			assertEquals("log", message(update));
		} finally {
			// The newer version is static in the stub, so it is cleared for later tests.
			UmengUpdateAgent.setNewerVersion(null);
		}
	}

	@Test
	public void onlineParameterFallsBackToTheLoadingText() {
		StartActivity activity = Game.start().get();
		// The stub reads online parameters from this preferences file, so writing here sets one.
		activity.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString("t5notice", "Sale today").commit();

		assertEquals("Sale today", StartActivity.getWebParamStringForKey("t5notice"));
		// For a missing key the stub answers an empty string, and the bridge then returns the
		// default loading text instead.
		assertEquals(activity.getString(R.string.app_Default_Loding), StartActivity.getWebParamStringForKey("t5missing"));
	}

	@Test
	public void gettersGiveTheAppPathsStringsAndProcesses() throws Exception {
		StartActivity activity = Game.start().get();
		String files = activity.getFilesDir().getPath();

		// The Lua script folder and the user data folder sit under the app's files directory and
		// exist once the getters have run.
		assertEquals(files + "/scripts", StartActivity.getLuaPath());
		assertTrue(new File(files, "scripts").isDirectory());
		assertEquals(files + "/data", StartActivity.getUserPath());
		assertTrue(new File(files, "data").isDirectory());

		StartActivity.saveSharedString("t5cat", "t5key", "v1");
		assertEquals("v1", StartActivity.loadSharedString("t5cat", "t5key", "none"));
		assertEquals("Balloon", StartActivity.getAppDisplayName());
		// Process names come as a Lua table literal with at least one entry, each name quoted and
		// followed by a comma, for example {"a","b",}.
		String processes = StartActivity.getRunningProgresses();
		assertTrue(processes, processes.matches("\\{(\"[^\"]+\",)+\\}"));

		File dir = new File(files, "t5dir");
		dir.mkdir();
		assertTrue(new File(dir, "a.txt").createNewFile());
		// On a folder, removeFile deletes the contents but keeps the folder itself.
		StartActivity.removeFile(dir.getPath());
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
	}

	@Test
	public void crashInADebugBuildOpensTheBugReportWithTheTrace() {
		StartActivity activity = Game.start().get();
		UncaughtExceptionHandler handler = new UncaughtExceptionHandler(activity);
		SecurityManager previous = System.getSecurityManager();
		// Stops the handler's System.exit(10); Robolectric's Process.killProcess only records the pid.
		System.setSecurityManager(new SecurityManager() {
			// Allowing every permission lets the test put the previous security manager back in
			// finally.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// This stays false unless the handler tried to exit.
		boolean exited = false;
		try {
			handler.uncaughtException(new Thread("t5worker"), new RuntimeException("boom"));
		} catch (SecurityException e) {
			exited = true;
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(exited);

		// The handler must have started BugReportActivity with the exception text in the
		// exceptionMsg extra.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("exceptionMsg").contains("boom"));
		// Building the report screen from that same intent checks that it shows the text in
		// reportContent.
		BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
		assertTrue(((TextView) report.findViewById(R.id.reportContent)).getText().toString().contains("boom"));
	}
}
