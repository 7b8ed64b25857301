/*
 * Stand-in for the engine's JNI function PaymentUtil.nPaidOk: logs one line and keeps what it
 * received for the tests.
 */
package com.solrolix.stubs;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solrolix.pay.util.PaymentUtil")
public class ShadowPaymentUtil {
	public static final List<String> paid = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void nPaidOk(String orderId, int currencyType) {
		Log.d("cocos2d", "nPaidOk " + orderId + " " + currencyType);
		paid.add(orderId + " " + currencyType);
	}
}
