package com.solrolix.game.ad.interstitial;

import android.app.Activity;

import com.solrolix.stubs.AdNetworkSdk;

/**
 * An interstitial of one network's SDK: loaded at init, and again after each one closes.
 */
abstract class AbstractInterstitial implements IInterstitial {
	private Activity _activity;
	private AdNetworkSdk _sdk;

	@Override
	public void init(Activity activity, String adId) {
		_activity = activity;
		_sdk = new AdNetworkSdk(name(), adId);
		_sdk.load();
	}

	@Override
	public boolean isready() {
		return _sdk.isLoaded();
	}

	@Override
	public void show() {
		_sdk.show(_activity, false, new AdNetworkSdk.Listener() {
			public void onClosed(boolean playedThrough) {
				_sdk.load();
			}
		});
	}
}
