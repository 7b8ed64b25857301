/*
 * Robolectric tests that start the game activity and check how it comes up and how it reacts to
 * payment messages. The first test finds the GLSurfaceView under the content view and checks that
 * the "pay init" log comes before the activity's own log. The second checks that IAPHandler shows
 * a toast for a failed payment but not for a finished query.
 */
package com.solrolix.cd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.Message;

import com.qualavik.pay.IAPHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void activityComesUpWithGlSurfaceViewAfterSdkInit() {
		CD2Activity activity = Game.start();
		assertTrue(Game.glSurfaceView(activity) instanceof GLSurfaceView);
		// -1 means "not seen". The loop keeps the last index of each log, so the assert fails if
		// either log is missing or the last CD2Activity log is not after "pay init".
		int init = -1, created = -1;
		for (int i = 0; i < ShadowLog.getLogs().size(); i++) {
			ShadowLog.LogItem item = ShadowLog.getLogs().get(i);
			if (item.msg.equals("pay init")) init = i;
			if (item.tag.equals("CD2Activity")) created = i;
		}
		assertTrue(init >= 0 && init < created);
	}

	@Test
	public void iapHandlerToastsPayFailedOnly() {
		IAPHandler handler = new IAPHandler(Game.start());
		// A QUERY_FINISH message must leave no toast. A PAY_FAILED message must toast its own
		// object, here "failed".
		handler.handleMessage(Message.obtain(handler, IAPHandler.QUERY_FINISH, "query"));
		assertNull(ShadowToast.getTextOfLatestToast());
		handler.handleMessage(Message.obtain(handler, IAPHandler.PAY_FAILED, "failed"));
		assertEquals("failed", ShadowToast.getTextOfLatestToast());
	}
}
