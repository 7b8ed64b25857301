/*
 * Tests DHMessageBox alerts. Each button must close the alert. ShadowDHMessageBox records the name
 * of the thread each time the engine is told a box closed, so the tests can check which thread
 * that was.
 */
package com.solrolix.uicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.solrolix.cd2.CD2Activity;
import com.solrolix.cd2.Game;
import com.solrolix.stubs.ShadowDHMessageBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DHMessageBoxTest {
	/**
	 * Clicks a button on the latest alert and runs the looper, so that the dismissal and any
	 * posted work take place.
	 */
	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void buttonClosesBoxAndEngineIsToldOnGlThread() {
		CD2Activity activity = Game.start();
		DHMessageBox.showMessageBox(Game.glSurfaceView(activity), activity, "Title", "Message", "OK");
		assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(click(DialogInterface.BUTTON_POSITIVE).isShowing());
		// The engine is told on the GL thread, so the test waits for it.
		Game.waitFor(() -> ShadowDHMessageBox.closedOn.size() == 1);
		assertTrue(ShadowDHMessageBox.closedOn.get(0).startsWith("GLThread"));
	}

	@Test
	public void secondButtonOfTwoOnlyCloses() throws Exception {
		CD2Activity activity = Game.start();
		// The count is taken first, because closedOn is not cleared between tests.
		int closes = ShadowDHMessageBox.closedOn.size();
		DHMessageBox.showMessageBox2(Game.glSurfaceView(activity), activity, "Title", "Message", "Yes", "No");
		assertFalse(click(DialogInterface.BUTTON_NEGATIVE).isShowing());
		// The pause leaves time for a late notice from the GL thread. None must come.
		Thread.sleep(300);
		assertEquals(closes, ShadowDHMessageBox.closedOn.size());
	}
}
