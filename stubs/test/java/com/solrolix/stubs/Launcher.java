/*
 * Starts the app under Robolectric as the host would: Robolectric creates CD2Application and
 * CD2Activity from the manifest with the stand-ins in place, the main looper runs for a few
 * seconds, and the app's log goes to the console. Google Play's billing and the payment server
 * stand-ins run. Run with: mvn -q test -Dtest=Launcher
 */
package com.solrolix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrolix.cd2.CD2Activity;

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
		Robolectric.buildActivity(CD2Activity.class).setup();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
