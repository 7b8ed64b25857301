/*
 * Provides the network name that AbstractInterstitial passes to its SDK wrapper.
 */
package com.solrolix.game.ad.interstitial;

public class InMobiInterstitial extends AbstractInterstitial {
	@Override
	public String name() {
		return "inmobi";
	}
}
