/*
 * Tests UnicomPayment against Utils, which answers every order unpaid unless setNextOrderPaid was
 * called first. The callback records each credited product together with the name of the thread it
 * ran on.
 */
package com.solrolix.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrolix.cd2.CD2Activity;
import com.solrolix.cd2.Game;
import com.unicom.dcLoader.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnicomPaymentTest {
	/**
	 * The callback adds from another thread while the test thread reads, so a concurrent list is
	 * used.
	 */
	private final List<String> paid = new CopyOnWriteArrayList<String>();
	private final PayCallback callback = new PayCallback() {
		public void paidOk(String productId) {
			paid.add(productId + " " + Thread.currentThread().getName());
		}
	};

	private UnicomPayment start() {
		CD2Activity activity = Game.start();
		UnicomPayment payment = new UnicomPayment();
		payment.init(activity, Game.glSurfaceView(activity));
		return payment;
	}

	@Test
	public void a_unpaidOrEmptyPayCodeCallsNothing() throws Exception {
		UnicomPayment payment = start();
		// blue_crystal4 must start no payment: no toast and no "pay start..." log. An unpaid
		// blue_crystal1 must show the asserted toast and credit nothing.
		payment.pay("blue_crystal4", callback);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("UnicomPay").stream().noneMatch(l -> l.msg.equals("pay start...")));
		payment.pay("blue_crystal1", callback);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertTrue(paid.isEmpty());
	}

	@Test
	public void b_paidOrderReachesCallbackOnGlThreadThenWaits() {
		UnicomPayment payment = start();
		// A paid order must reach the callback on a thread named GLThread. A pay right after it
		// must be refused with a toast that starts with the given text.
		Utils.getInstances().setNextOrderPaid(true);
		payment.pay("blue_crystal2", callback);
		Game.waitFor(() -> !paid.isEmpty());
		assertTrue(paid.get(0), paid.get(0).startsWith("blue_crystal2 GLThread"));
		payment.pay("blue_crystal1", callback);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("别太着急哦"));
	}
}
