/*
 * Tests cross-promotion against PromotionServer, which publishes a versioned game list, serves the
 * images and records the statistics posted to it. Each test starts the game and waits on the main
 * looper for work done on other threads. The tests cover which images are saved and which games
 * count as valid, the dialog and full-screen displays, the store links opened by their buttons,
 * exit handling and the posting of install referrers. setUp publishes an empty list as version "0"
 * and clears the statistics and the exit count. tearDown removes the exit listener, dismisses any
 * display and deletes the saved images, so no test sees another's cache.
 */
package com.solrolix.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.solrolix.cd2.CD2Activity;
import com.solrolix.cd2.Game;
import com.solrolix.crosspromotion.util.MD5Util;
import com.solrolix.crosspromotion.util.net.SimpleFileDownloadThread;
import com.solrolix.stubs.PromotionServer;
import com.solrolix.stubs.ShadowCrossPromotionUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
	/**
	 * Both published entries serve these same bytes. Only the "one" entry gives their real MD5.
	 */
	private static final byte[] IMAGE = "game one".getBytes();

	@Before
	public void setUp() throws Exception {
		PromotionServer.start();
		PromotionServer.publish("0", new JSONArray());
		PromotionServer.statistics.clear();
		ShadowCrossPromotionUtil.exitGame.set(0);
	}

	@After
	public void tearDown() {
		CrossPromotionUtil.setExitListener(null);
		CrossPromotionUtil.dismiss();
		// The path for "x" is used only to find the save directory. Every file in it is deleted.
		for (File image : new File(Model.getSaveFilePath("x")).getParentFile().listFiles()) {
			image.delete();
		}
	}

	private static String md5(byte[] data) throws Exception {
		return MD5Util.getHexDigest(MessageDigest.getInstance("MD5").digest(data));
	}

	private static JSONObject app(String appid, String md5, String url) throws Exception {
		// Every entry gets percent 50. Only the appid, MD5 and URL vary.
		return new JSONObject().put("appid", appid).put("percent", 50).put("md5", md5).put("url", url);
	}

	/** Publishes one game, and one whose image does not have its MD5; starts and waits for the images. */
	private CD2Activity startWithGame(String version) throws Exception {
		// The bad entry claims the MD5 of "other" but serves IMAGE, so its file must not be saved.
		// The wait is only for the good image, whose file is named by its MD5.
		PromotionServer.publish(version, new JSONArray()
				.put(app("com.other.bad", md5("other".getBytes()), PromotionServer.serve("bad.png", IMAGE)))
				.put(app("com.other.one", md5(IMAGE), PromotionServer.serve("one.png", IMAGE))));
		CD2Activity activity = Game.start();
		String path = Model.getSaveFilePath(md5(IMAGE));
		Game.waitFor(() -> new File(path).exists());
		return activity;
	}

	private static int logged(String msg) {
		// Counts the model's log lines with exactly this text. Logs pile up over the test, so
		// callers compare against a known count.
		return (int) ShadowLog.getLogsForTag("CrossPromotion_Model").stream().filter(l -> l.msg.equals(msg)).count();
	}

	@Test
	public void listIsKeptImagesSavedOnlyWithTheirMd5AndCacheReused() throws Exception {
		CD2Activity activity = startWithGame("7");
		assertFalse(new File(Model.getSaveFilePath(md5("other".getBytes()))).exists());
		assertEquals("7", activity.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE).getString("version", ""));
		// A second start with version "7" already stored and its image on disk must log "status =
		// 0" exactly once. After that, only the entry whose MD5 matched counts as valid.
		Game.start();
		Game.waitFor(() -> logged("status = 0") == 1);
		assertEquals(1, Model.getValidAppItems().size());
		assertEquals("com.other.one", Model.getValidAppItems().get(0).appid);
	}

	@Test
	public void downloadThatCannotConnectIsReportedFailedAndEndsThreadWhenAsked() throws Exception {
		Game.start();
		SimpleFileDownloadThread thread = new SimpleFileDownloadThread();
		thread.init();
		AtomicInteger failures = new AtomicInteger();
		// Nothing listens on port 1, so the callback must get succeed false with empty data. The
		// trailing true asks the thread to end after this job, which the join and isAlive check
		// confirm.
		thread.downloadFileToMemoryAsync("http://127.0.0.1:1/one.png", md5(IMAGE), (succeed, url, data) -> {
			if (!succeed && data.length == 0) {
				failures.incrementAndGet();
			}
		}, true);
		Game.waitFor(() -> failures.get() == 1);
		thread.join(1000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void dialogShowsGameWhoseButtonOpensPlayWithReferrer() throws Exception {
		CD2Activity activity = startWithGame("8");
		// The first call shows the dialog and returns 1. A second call while it is showing returns
		// 0.
		assertEquals(1, CrossPromotionUtil.displayDialog());
		assertEquals(0, CrossPromotionUtil.displayDialog());
		activity.findViewById(R.id.btn_url).performClick();
		// The referrer is percent-encoded (%3D is '=', %26 is '&'): utm_source=cross, utm_medium
		// is this app's package, and utm_campaign is d.
		assertEquals("https://play.google.com/store/apps/details?id=com.other.one&referrer=utm_source%3Dcross"
				+ "%26utm_medium%3Dcom.solrolix.cd2%26utm_campaign%3Dd", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(0, CrossPromotionUtil.isDisplaying());
		// Statistics are posted on another thread. The display must arrive before the click.
		Game.waitFor(() -> PromotionServer.statistics.size() == 2);
		assertTrue(PromotionServer.statistics.get(0).contains("display_dialog"));
		assertTrue(PromotionServer.statistics.get(1).contains("click_dialog"));
	}

	@Test
	public void rateMeWhenNoGameIsValidAndNeverAgainAfterItsClick() {
		CD2Activity activity = Game.start();
		// With no valid game, the dialog still opens and shows the rate frame. Its button opens
		// this app's own store page, and after that click displayDialog returns 0.
		assertEquals(1, CrossPromotionUtil.displayDialog());
		ImageView title = activity.findViewById(R.id.imgv_title);
		assertEquals(R.drawable.featured_frame_rate, shadowOf(title.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.btn_url).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=com.solrolix.cd2&"));
		assertEquals(0, CrossPromotionUtil.displayDialog());
	}

	@Test
	public void exitCallsEngineOrTheListenerWhenSet() {
		CD2Activity activity = Game.start();
		CrossPromotionUtil.displayDialog();
		// With no listener set, exit is counted once by ShadowCrossPromotionUtil. Once a listener
		// is set, exit calls it instead and the count stays at 1. Both paths close the dialog.
		activity.findViewById(R.id.btn_exit).performClick();
		assertEquals(1, ShadowCrossPromotionUtil.exitGame.get());
		activity.findViewById(R.id.btn_close).performClick();
		assertEquals(0, CrossPromotionUtil.isDisplaying());
		AtomicInteger exits = new AtomicInteger();
		CrossPromotionUtil.setExitListener(exits::incrementAndGet);
		CrossPromotionUtil.displayDialog();
		activity.findViewById(R.id.btn_exit).performClick();
		assertEquals(1, exits.get());
		assertEquals(1, ShadowCrossPromotionUtil.exitGame.get());
		assertEquals(0, CrossPromotionUtil.isDisplaying());
	}

	@Test
	public void fullScreenShowsSizedCardAndCloseRemovesIt() throws Exception {
		Game.start();
		// The first start sees only the empty list, so nothing is shown and the call returns 0. A
		// restart with version "9" gives a valid game, and the call returns 1.
		assertEquals(0, CrossPromotionUtil.displayFullScreen());
		CD2Activity activity = startWithGame("9");
		assertEquals(1, CrossPromotionUtil.displayFullScreen());
		// The card has no width until a layout pass runs, which needs the main looper.
		Game.waitFor(() -> activity.findViewById(R.id.fl_container).getWidth() > 0);
		android.view.View card = activity.findViewById(R.id.fl_container);
		// The height must be 0.6 of the width, rounded. For example, a width of 500 gives a height
		// of 300.
		assertEquals(Math.round(card.getWidth() * 0.6f), card.getHeight());
		activity.findViewById(R.id.btn_close).performClick();
		assertEquals(0, CrossPromotionUtil.isDisplaying());
		// Closing must remove the card from the view tree, not just hide it.
		assertEquals(null, activity.findViewById(R.id.fl_container));
	}

	@Test
	public void installReferrerFromCrossPromotionIsPostedOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The referrer is broadcast before any start. Its source is cross, its medium is the
		// promoted app and its campaign is f.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=cross&utm_medium=com.other.one&utm_campaign=f"));
		Game.start();
		// Two starts and a pause give a duplicate post time to arrive. Exactly one post is
		// expected.
		Game.start();
		Thread.sleep(500);
		Game.waitFor(() -> PromotionServer.statistics.size() >= 1);
		assertEquals(1, PromotionServer.statistics.size());
		JSONObject post = new JSONObject(PromotionServer.statistics.get(0));
		// "from" must carry the referrer's utm_medium and "code" its utm_campaign.
		assertEquals("install com.other.one f", post.get("type") + " " + post.get("from") + " " + post.get("code"));
	}
}
