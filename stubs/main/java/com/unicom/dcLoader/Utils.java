/*
 * Stand-in for the China Unicom billing SDK (a billing service, not rebuilt). pay answers unpaid
 * (result 2) unless a test's own call to setNextOrderPaid has set the next order paid (result 1).
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public interface UnipayPayResultListener {
		void PayResult(String payCode, int payResult, int arg2, String arg3);
	}

	private static final Utils INSTANCE = new Utils();
	private boolean nextOrderPaid;

	public static Utils getInstances() {
		return INSTANCE;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		listener.PayResult(null, 0, 0, "init");
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		int result = nextOrderPaid ? 1 : 2;
		nextOrderPaid = false;
		listener.PayResult(payCode, result, 0, null);
	}

	public void setNextOrderPaid(boolean paid) {
		nextOrderPaid = paid;
	}
}
