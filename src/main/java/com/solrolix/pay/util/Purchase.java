/*
 * Parses Play's INAPP_PURCHASE_DATA JSON into the order id, product id, purchase token and
 * developer payload, and keeps the raw JSON for toString. Invalid JSON makes the constructor throw
 * JSONException. A missing field reads as an empty string, because each one is read with
 * optString.
 */
package com.solrolix.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play's INAPP_PURCHASE_DATA gives it.
 */
public class Purchase {
	private final String mOrderId;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;
	private final String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
