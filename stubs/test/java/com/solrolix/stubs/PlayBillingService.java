/*
 * Stand-in for Google Play's in-app billing service (a billing service, not rebuilt). It keeps its
 * orders: getBuyIntent holds an order unpaid, and only a test's own call to approve pays it, which
 * gives the result intent that Play returns and holds the purchase as owned until it is consumed.
 * install registers it with Robolectric for the bind intent, as the host would.
 */
package com.solrolix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class PlayBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0, ITEM_UNAVAILABLE = 4, ERROR = 6, ITEM_NOT_OWNED = 8;
	private final List<String> products;
	private final Map<String, JSONObject> pending = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, JSONObject> owned = new ConcurrentHashMap<String, JSONObject>();
	public final List<String> consumed = new CopyOnWriteArrayList<String>();
	private int orders;
	private boolean failNextConsume;

	public PlayBillingService(String... products) {
		this.products = Arrays.asList(products);
	}

	public void install(Application app) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), this);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? OK : 3;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (sku == null || !products.contains(sku)) {
			bundle.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
			return bundle;
		}
		String orderId = "GPA.0000-" + (++orders);
		try {
			pending.put(sku, new JSONObject().put("orderId", orderId).put("packageName", packageName)
					.put("productId", sku).put("purchaseToken", "token-" + orderId)
					.put("developerPayload", developerPayload));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("orderId", orderId);
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
				orders, buy, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** The buyer pays the product's pending order; returns the result intent of the purchase. */
	public Intent approve(String sku) {
		JSONObject purchase = pending.remove(sku);
		owned.put(purchase.optString("purchaseToken"), purchase);
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			if (purchase.optString("packageName").equals(packageName)) {
				data.add(purchase.toString());
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	/** A test's own call: the next consumption fails, as when Play cannot reach its servers. */
	public void failNextConsume() {
		failNextConsume = true;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		consumed.add(purchaseToken);
		if (failNextConsume) {
			failNextConsume = false;
			return ERROR;
		}
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	/** Whether a purchase with this token, product and package is owned. */
	public boolean holds(String token, String sku, String packageName) {
		JSONObject purchase = owned.get(token);
		return purchase != null && purchase.optString("productId").equals(sku)
				&& purchase.optString("packageName").equals(packageName);
	}
}
