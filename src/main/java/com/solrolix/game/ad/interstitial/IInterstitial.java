/*
 * Interstitial contract: init loads an ad by id, isready polls the load, and show displays it.
 */
package com.solrolix.game.ad.interstitial;

import android.app.Activity;

public interface IInterstitial {
	void init(Activity activity, String adId);

	String name();

	boolean isready();

	void show();
}
