/*
 * Receives a POST's URL, outcome, response body and purchase.
 */
package com.solrolix.util.net;

import com.solrolix.pay.util.Purchase;

public interface DHSimpleHttpObserver {
	public void onAsyncHttpComplete(String url, boolean success,
			String result, Purchase purchase);
}
