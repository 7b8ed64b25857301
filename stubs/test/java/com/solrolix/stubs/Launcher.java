/*
 * Starts the app under Robolectric as the host would: Robolectric creates CD2Application and
 * CD2Activity from the manifest with the stand-ins in place, the main looper runs for a few
 * seconds, and the app's log goes to the console. Google Play's billing, the payment server and
 * the promotion server stand-ins run, the last with one game to promote. Run with: mvn -q test -Dtest=Launcher
 */
package com.solrolix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrolix.cd2.CD2Activity;
import com.solrolix.util.MD5Util;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
		ShadowLog.stream = System.out;
		PlayBillingService play = new PlayBillingService("com.solrolix.cd2.bc3000", "com.solrolix.cd2.bc10000",
				"com.solrolix.cd2.pc30");
		play.install(RuntimeEnvironment.getApplication());
		PaymentServer.start(play);
		byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		String md5 = MD5Util.getHexDigest(MessageDigest.getInstance("MD5").digest(image));
		PromotionServer.publish("1", new JSONArray().put(new JSONObject().put("appid", "com.solrolix.othergame")
				.put("percent", 100).put("md5", md5).put("url", PromotionServer.serve("othergame.png", image))));
		PromotionServer.start();
		Robolectric.buildActivity(CD2Activity.class).setup();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
