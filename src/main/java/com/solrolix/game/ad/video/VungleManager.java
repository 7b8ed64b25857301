/*
 * Video ad that also passes activity pause and resume on to its SDK.
 */
package com.solrolix.game.ad.video;

public class VungleManager extends AbstractVideoAd {
	@Override
	public String name() {
		return "vungle";
	}

	@Override
	public void onPause() {
		_sdk.onPause();
	}

	@Override
	public void onResume() {
		_sdk.onResume();
	}
}
