/*
 * Tests the interstitial and video ad managers. Each network's ad loads at once and shows as a
 * full-screen dialog holding one TextView that names it, and a tap on that TextView closes it. An
 * ad must be loaded again after it was shown. The prefixes fix the run order, so a_ runs before c_
 * sets a today time.
 */
package com.solrolix.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolix.cd2.Game;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {
	/**
	 * The dialog's content is a single TextView, the placeholder that is tapped to close the ad.
	 */
	private static TextView placeholder(Dialog dialog) {
		return (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void close(Dialog dialog) {
		placeholder(dialog).performClick();
		// Running the looper lets the dismiss listener's report reach the manager.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void playAndClose(String key) {
		VideoAdManager.playAd(key);
		close(ShadowDialog.getLatestDialog());
	}

	@Test
	public void a_noVideoBeforeSetTodayTime() {
		Game.start();
		// The limit map "key1_2" is set, but no today time has been, and key1 must not be ready.
		VideoLimitManager.setLimitMap("key1_2");
		assertFalse(VideoAdManager.isAdReady("key1"));
	}

	@Test
	public void b_interstitialsShowTheNextReadyNetworkAndReloadAfterClose() {
		Game.start();
		assertTrue(InterstitialAdManager.isAdReady());
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 4; i++) {
			// Four calls but three dialogs are expected. Once all three networks' ads have been
			// shown, none is loaded, so the fourth call shows nothing.
			InterstitialAdManager.showInterstitial();
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(3, dialogs.size());
		for (Dialog dialog : dialogs) {
			shown.add(placeholder(dialog).getText().toString());
		}
		assertEquals(new HashSet<String>(List.of("admob ad", "inmobi ad", "applovin ad")), shown);
		assertFalse(InterstitialAdManager.isAdReady());
		// Closing any one shown ad must make an interstitial ready again.
		close(dialogs.get(1));
		assertTrue(InterstitialAdManager.isAdReady());
	}

	@Test
	public void c_playedVideosSpendTheKeysQuotaUntilANewDay() {
		Game.start();
		long today = System.currentTimeMillis() / 1000;
		VideoLimitManager.setTodayTime(today);
		// "key1_2" gives key1 two plays, as the counts 1 and then 0 below show.
		VideoLimitManager.setLimitMap("key1_2");
		assertTrue(VideoAdManager.isAdReady("key1"));
		playAndClose("key1");
		assertEquals(1, VideoAdManager.videoCanPlayTimes("key1"));
		assertTrue(VideoAdManager.isAdReady("key1"));
		playAndClose("key1");
		assertEquals(0, VideoAdManager.videoCanPlayTimes("key1"));
		assertFalse(VideoAdManager.isAdReady("key1"));
		// A new limit map leaves today's remaining count at 0. Moving the today time 86400 seconds
		// ahead makes key1 ready again, and the test expects 2 plays then.
		VideoLimitManager.setLimitMap("key1_5_key2");
		assertEquals(0, VideoAdManager.videoCanPlayTimes("key1"));
		VideoLimitManager.setTodayTime(today + 86400);
		assertTrue(VideoAdManager.isAdReady("key1"));
		assertEquals(2, VideoAdManager.videoCanPlayTimes("key1"));
	}
}
