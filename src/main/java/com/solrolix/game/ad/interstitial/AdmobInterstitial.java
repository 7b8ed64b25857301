/*
 * Supplies the network name from which AbstractInterstitial builds its SDK wrapper.
 */
package com.solrolix.game.ad.interstitial;

public class AdmobInterstitial extends AbstractInterstitial {
	@Override
	public String name() {
		return "admob";
	}
}
