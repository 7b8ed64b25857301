/*
 * Gives AbstractInterstitial the network name used to create its SDK wrapper.
 */
package com.solrolix.game.ad.interstitial;

public class AppLovinInterstitial extends AbstractInterstitial {
	@Override
	public String name() {
		return "applovin";
	}
}
