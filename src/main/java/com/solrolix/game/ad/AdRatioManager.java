package com.solrolix.game.ad;

import java.util.HashMap;

/**
 * The weight of each ad network in the order that ads are shown.
 */
public class AdRatioManager {
	private static final HashMap<String, Integer> INTERSTITIAL = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> VIDEO = new HashMap<String, Integer>();

	static {
		INTERSTITIAL.put("inmobi", 1);
		INTERSTITIAL.put("admob", 1);
		INTERSTITIAL.put("applovin", 1);
		VIDEO.put("vungle", 1);
		VIDEO.put("applovin", 1);
	}

	public static int getInterstitialRatio(String name) {
		return INTERSTITIAL.get(name);
	}

	public static int getVideoRatio(String name) {
		return VIDEO.get(name);
	}
}
