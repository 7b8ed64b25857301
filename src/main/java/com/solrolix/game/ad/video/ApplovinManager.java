/*
 * Video ad whose name() picks the network for AbstractVideoAd's SDK wrapper.
 */
package com.solrolix.game.ad.video;

public class ApplovinManager extends AbstractVideoAd {
	@Override
	public String name() {
		return "applovin";
	}
}
