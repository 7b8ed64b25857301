/*
 * Tests the Google Play purchase flow, with PlayBillingService as the billing service and
 * PaymentServer as the order checker. PaymentServer records which orders were checked and which
 * were finished, and ShadowPaymentUtil records each credited item. setUp clears those records,
 * builds a new PlayBillingService for SKU and starts the server with it. Tests run in name order.
 */
package com.solrolix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.solrolix.cd2.CD2Activity;
import com.solrolix.cd2.Game;
import com.solrolix.pay.util.PaymentUtil;
import com.solrolix.stubs.PaymentServer;
import com.solrolix.stubs.PlayBillingService;
import com.solrolix.stubs.ShadowPaymentUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GooglePaymentTest {
	/**
	 * The Play product that "blue_crystal1" is bought as in these tests.
	 */
	private static final String SKU = "com.solrolix.cd2.bc3000";
	private PlayBillingService play;

	@Before
	public void setUp() throws Exception {
		ShadowPaymentUtil.paid.clear();
		PaymentServer.checked.clear();
		PaymentServer.finished.clear();
		play = new PlayBillingService(SKU);
		PaymentServer.start(play);
	}

	private CD2Activity startWithPlay() {
		// The billing service must be installed before the start so it can be found. The query
		// count is taken before the start because logs pile up across starts.
		play.install(RuntimeEnvironment.getApplication());
		int queries = inventoryQueries();
		CD2Activity activity = Game.start();
		Game.waitFor(() -> inventoryQueries() > queries);
		return activity;
	}

	private static int inventoryQueries() {
		return (int) ShadowLog.getLogsForTag("IabHelper").stream()
				.filter(l -> l.msg.equals("Inventory query finished.")).count();
	}

	@Test
	public void a_paidPurchaseIsCheckedCreditedOnceConsumedAndFinished() {
		CD2Activity activity = startWithPlay();
		PaymentUtil.pay("blue_crystal1");
		assertTrue(shadowOf(activity).getLastIntentSenderRequest() != null);
		// approve gives the result for the pending buy of SKU. The progress dialog must show while
		// the server checks the order.
		shadowOf(activity).callOnActivityResult(2011, Activity.RESULT_OK, play.approve(SKU));
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		Game.waitFor(() -> !PaymentServer.finished.isEmpty() && play.consumed.size() == 1);
		assertEquals(Arrays.asList("blue_crystal1 21"), ShadowPaymentUtil.paid);
		// One credit is expected, "blue_crystal1 21". The same orders must be checked and
		// finished, and the token must no longer be held, because it was consumed.
		assertEquals(PaymentServer.checked, PaymentServer.finished);
		assertFalse(play.holds("token-" + PaymentServer.finished.get(0), SKU, activity.getPackageName()));
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void b_restoreCreditsAnUnconsumedPurchaseOnceOverTwoStarts() {
		// The purchase is made and approved before the game runs, and its first consume fails.
		// Across two starts it must be consumed twice and finished twice, yet credited only once.
		play.getBuyIntent(3, RuntimeEnvironment.getApplication().getPackageName(), SKU, "inapp", "blue_crystal1");
		play.approve(SKU);
		play.failNextConsume();
		startWithPlay();
		Game.waitFor(() -> play.consumed.size() == 1);
		startWithPlay();
		Game.waitFor(() -> play.consumed.size() == 2 && PaymentServer.finished.size() == 2);
		assertEquals(Arrays.asList("blue_crystal1 21"), ShadowPaymentUtil.paid);
	}

	@Test
	public void c_purchaseThatServerRejectsIsConsumedNotCredited() throws Exception {
		CD2Activity activity = startWithPlay();
		PaymentUtil.pay("blue_crystal1");
		// This purchase data did not come from approve. The test expects it to be consumed with
		// nothing credited or finished, and the sleep gives a late credit time to show.
		String forged = "{\"orderId\":\"forged\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"forged\","
				+ "\"developerPayload\":\"blue_crystal1\"}";
		shadowOf(activity).callOnActivityResult(2011, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", forged));
		Game.waitFor(() -> play.consumed.contains("forged"));
		Thread.sleep(200);
		assertTrue(ShadowPaymentUtil.paid.isEmpty());
		assertTrue(PaymentServer.finished.isEmpty());
	}

	@Test
	public void d_unapprovedOrUnknownProductsCreditNothing() throws Exception {
		CD2Activity activity = startWithPlay();
		// blue_crystal4 and an unknown product must start no Play request. A canceled result for
		// blue_crystal1 must send nothing to the server.
		PaymentUtil.pay("blue_crystal4");
		PaymentUtil.pay("no_such_item");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		PaymentUtil.pay("blue_crystal1");
		shadowOf(activity).callOnActivityResult(2011, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PaymentServer.checked.isEmpty());
		assertTrue(ShadowPaymentUtil.paid.isEmpty());
	}

	@Test
	public void e_withoutBillingPayShowsAlertWhoseLearnMoreOpensHelp() {
		// No billing service is installed here, so pay shows the "not supported" alert. Its
		// negative button must open a help page whose URL is not percent-encoded.
		CD2Activity activity = Game.start();
		PaymentUtil.pay("blue_crystal1");
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.billing_not_supported_title), shadowOf(alert).getTitle());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertFalse(help.getDataString().contains("%"));
		assertTrue(help.getDataString().contains("hl=en&gl=us"));
	}
}
