/*
 * Robolectric tests of the offer SDK's public calls, each starting from a fresh Activity and a
 * config JSON seeded into SharedPreferences. load seeds the cached config for an app ID and runs
 * MogoOffer.init. settle waits for the background schedulers, and idling the main looper runs the
 * posted UI work, so assertions see finished results. reset clears the SDK's static flags before
 * each test. Each test uses its own app ID, which keeps the preference caches apart.
 */
package com.adsmogo.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Offer;
import com.ixronia.Balloon.Game;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.cavas.show.MainLoadCavasManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MogoOfferTest {
	/**
	 * Scores delivered through the point callback, in the order they were reported.
	 */
	private final List<Long> reported = new ArrayList<Long>();

	@Before
	public void reset() {
		// Touches MogoOffer first on the main thread, where its Handler must live.
		MogoOffer.clear();
		MogoOffer.getSingled = false;
		MogoOffer.pointChanged = false;
		MogoOffer.addPointCallBack(null);
	}

	@Test
	public void initLoadsTheCachedOffersHeaviestFirst() {
		// Weights 30 and 70 are seeded lightest first; the assertions expect the list sorted
		// heaviest first, putting type 270 ahead of 222.
		load("t3-init", 1, offer(222, 30) + "," + offer(270, 70));

		assertEquals(2, MogoOffersManager.listSize);
		assertEquals(270, MogoOffersManager.offersList.get(0).type);
		assertEquals(222, MogoOffersManager.offersList.get(1).type);
	}

	@Test
	public void showOfferByWeightLevelsTheWallWithTheLocalScoreAndOpensIt() {
		Activity activity = load("t3-weight", 1, offer(270, 100));
		// 20 local points, which showing the wall is expected to copy into the wall's own score.
		new PointManager(activity).plusScore(20);

		MogoOffer.showOffer(activity);
		// idleFor advances the main looper's clock by 100 ms, so delayed posts run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(20, MainLoadCavasManager.getScore(activity));
		assertEquals("Mogo offers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Showing a wall is expected to record its type in opened_offer for a later refresh.
		assertEquals("270", activity.getSharedPreferences("opened_offer", 0).getString("offers", ""));
		// Lets background work started by the show finish before the next test begins.
		settle();
	}

	@Test
	public void showOfferByListShowsOneRowPerOfferAndOpensTheChosenWall() {
		// offerType 2 selects list mode.
		Activity activity = load("t3-list", 2, offer(222, 30) + "," + offer(270, 70));

		MogoOffer.showOffer(activity);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) shadowOf(chooser).getView();
		assertEquals(2, ((MogoOfferChooserAdapter) list.getAdapter()).getCount());

		// Clicking the first row is expected to open a wall, recognised by the same title as in
		// weight mode.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mogo offers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		settle();
	}

	@Test
	public void addAndSpendPointsMoveTheScoreAndReportIt() {
		Activity activity = load("t3-points", 1, offer(270, 100));
		MogoOffer.addPointCallBack(reported::add);

		MogoOffer.addPoints(activity, 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, new PointManager(activity).getScore());
		MogoOffer.spendPoints(activity, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, new PointManager(activity).getScore());
		// Each change reports the new total: 10 after adding 10, then 6 after spending 4.
		assertEquals(Arrays.asList(10L, 6L), reported);
	}

	@Test
	public void refreshMovesTheLocalScoreByTheWallDifference() {
		Activity activity = load("t3-single", 1, offer(270, 100));
		MogoOffer.addPointCallBack(reported::add);
		// Setup: 50 points locally and 30 on the wall.
		new PointManager(activity).plusScore(50);
		MainLoadCavasManager.plusScore(activity, 30);
		activity.getSharedPreferences("opened_offer", 0).edit().putString("offers", "270").commit();

		// Refresh is expected to bring the local score to the wall's 30, to report 50 and then 30,
		// and to clear the opened list.
		MogoOffer.RefreshPoints(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(30, new PointManager(activity).getScore());
		assertEquals(Arrays.asList(50L, 30L), reported);
		assertEquals("", activity.getSharedPreferences("opened_offer", 0).getString("offers", ""));

		// An ID that no offer in the list has any more is skipped, and the next one still counts.
		MainLoadCavasManager.plusScore(activity, 15);
		// Opened IDs are joined with '|'. The wall's extra 15 must take the local score from 30 to
		// 45.
		activity.getSharedPreferences("opened_offer", 0).edit().putString("offers", "999|270").commit();
		MogoOffer.RefreshPoints(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45, new PointManager(activity).getScore());
		assertEquals("", activity.getSharedPreferences("opened_offer", 0).getString("offers", ""));
	}

	@Test
	public void pointChangeStillSyncsTheWallAfterTheOfferWasShown() {
		Activity activity = load("t10-sync", 1, offer(270, 100));
		// Builds the adapter for the only offer directly, and offerShowed marks the wall as
		// already shown.
		MogoOfferAdapter adapter = MogoOfferAdapter.getAdapter(activity, MogoOffersManager.offersList.get(0));
		MogoOffer.offerShowed = true;

		// The first call runs with a local score of 0 and the second after the score rises to 20;
		// the wall's score must follow to 20.
		MogoOffer.pointChange(activity, adapter, 270, 0);
		new PointManager(activity).plusScore(20);
		MogoOffer.pointChange(activity, adapter, 270, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(20, MainLoadCavasManager.getScore(activity));
	}

	@Test
	public void adapterCallsAfterAnUnsupportedOfferThrowInvalidAdapter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Offer unsupported = new Offer();
		unsupported.type = 999;
		// Runs each call once: type 999 is expected to be rejected, and afterwards getSinglePoints
		// must fail with the same message. If no exception is thrown, fail() is caught too, but
		// its null message makes assertEquals fail, so the test still fails.
		for (int call = 0; call < 2; call++) {
			try {
				if (call == 0) {
					MogoOfferAdapter.handle(activity, unsupported);
				} else {
					MogoOfferAdapter.getSinglePoints(activity);
				}
				fail();
			} catch (Throwable e) {
				assertEquals("Invalid adapter", e.getMessage());
			}
		}
	}

	@Test
	public void eachInitTriesTheAlternateServersAndReadsItsOwnCache() {
		load("t10-first", 1, offer(270, 100));
		// Clearing the log keeps only the second init's lines.
		ShadowLog.clear();
		load("t10-second", 1, offer(222, 30) + "," + offer(270, 70));

		// The second init must read its own app ID's cached config with two offers, not the first
		// one's single offer.
		assertEquals(2, MogoOffersManager.offersList.size());
		Set<String> hosts = new HashSet<String>();
		// Collects the host of every URL logged under getConfigURL; all four alternate hosts must
		// show up during one init.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("getConfigURL")) {
			hosts.add(Uri.parse(item.msg).getHost());
		}
		assertEquals(new HashSet<String>(Arrays.asList("cfg.adnet-a.example", "cfg.adnet-b.example",
				"cfg.adnet-c.example", "cfg.adnet-d.example")), hosts);
	}

	@Test
	public void testActivityButtonsRunTheirCalls() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		settle();
		TextView text = activity.findViewById(R.id.showPointTxt);
		// The text as it reads with a score of 0 when the activity opens.
		assertEquals("您的当前积分为:0", text.getText().toString());

		// The add button is expected to add 10 points, and the spend button to take them back off.
		activity.findViewById(R.id.addPoints).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, new PointManager(activity).getScore());
		assertEquals("您的当前积分为:10", text.getText().toString());
		activity.findViewById(R.id.spendPoints).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new PointManager(activity).getScore());

		// The score is raised directly in storage, so the showPoint button must read it again to
		// show 42.
		new PointManager(activity).plusScore(42);
		activity.findViewById(R.id.showPoint).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的当前积分为:42", text.getText().toString());

		activity.findViewById(R.id.showOffers).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// showOffers is expected to open no dialog in this setup.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Seeds the cached config for appid, runs MogoOffer.init on a plain Activity and waits for it. */
	private static Activity load(String appid, int offerType, String rations) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The preferences file is named after the app ID, and the key is the app ID followed by
		// cn512offer_config.
		activity.getSharedPreferences(appid, 0).edit().putString(appid + "cn512offer_config",
				"{\"extra\":{\"location_on\":0,\"timestamp\":\"\",\"offerType\":" + offerType
						+ "},\"rations\":[" + rations + "]}").commit();
		MogoOffer.init(activity, appid);
		settle();
		return activity;
	}

	private static String offer(int type, int weight) {
		// For example, offer(270, 70) gives nid n270, key k270, name field "nname" w270 and weight
		// 70.
		return "{\"nid\":\"n" + type + "\",\"type\":" + type + ",\"key\":\"k" + type + "\",\"nname\":\"w" + type
				+ "\",\"weight\":" + weight + "}";
	}

	/** Waits for init's task and then for the manager's follow-up config and impression tasks. */
	private static void settle() {
		// Order matters: MogoOffer's scheduler is drained first, because its tasks queue follow-up
		// work on the manager's scheduler.
		drain(MogoOffer.scheduler);
		drain(MogoOffer.mogoOffersManager.scheduler);
	}

	private static void drain(ScheduledExecutorService scheduler) {
		// On a single-thread scheduler such as MogoOffer's, an empty task scheduled now runs after
		// everything already queued, so its completion means the earlier tasks are done.
		Future<?> marker = scheduler.schedule(() -> { }, 0, TimeUnit.SECONDS);
		Game.waitFor(marker::isDone);
	}
}
