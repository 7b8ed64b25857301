/*
 * Wraps one network's video SDK. onCreate stores the activity and callback and starts a load.
 * showVideoAd plays the ad and, when it closes, reports whether it was played through before
 * loading the next one. onPause and onResume do nothing here, so subclasses may override them.
 */
package com.solrolix.game.ad.video;

import android.app.Activity;

import com.solrolix.stubs.AdNetworkSdk;

/**
 * A video ad of one network's SDK: loaded at onCreate, and again after each one ends.
 */
public abstract class AbstractVideoAd {
	protected AdNetworkSdk _sdk;
	private Activity _activity;
	private VideoAdCallback _callback;

	public void onCreate(Activity activity, String adId, VideoAdCallback callback) {
		_activity = activity;
		_callback = callback;
		_sdk = new AdNetworkSdk(name(), adId);
		_sdk.load();
	}

	public abstract String name();

	public boolean isAdReady() {
		return _sdk.isLoaded();
	}

	public void showVideoAd() {
		_sdk.show(_activity, true, new AdNetworkSdk.Listener() {
			public void onClosed(boolean playedThrough) {
				_callback.onVideoEnd(playedThrough);
				_sdk.load();
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
