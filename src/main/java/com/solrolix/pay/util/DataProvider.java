package com.solrolix.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across restarts, the order ids that were credited.
 */
public class DataProvider {
	private static DataProvider _dp;
	private final SharedPreferences _prefs;

	private DataProvider(Context context) {
		_prefs = context.getSharedPreferences("bills", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		_dp = new DataProvider(context);
	}

	public static DataProvider getDP() {
		return _dp;
	}

	/**
	 * True only the first time an order id is seen.
	 */
	public synchronized boolean checkBillID(String orderId) {
		if (_prefs.contains(orderId)) {
			return false;
		}
		_prefs.edit().putBoolean(orderId, true).commit();
		return true;
	}
}
