/*
 * Stand-in for the ad networks' SDKs and servers (AdMob, InMobi, AppLovin, Vungle; not rebuilt),
 * by network name and unit id: an ad loads at once, shows as a plain full-screen placeholder that
 * names its network, is closed by a tap, reports when it closes (a video also that it played
 * through), and must be loaded again after it was shown.
 */
package com.solrolix.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdNetworkSdk {
	public interface Listener {
		void onClosed(boolean playedThrough);
	}

	private final String network;
	private final String unitId;
	private boolean loaded;

	public AdNetworkSdk(String network, String unitId) {
		this.network = network;
		this.unitId = unitId;
	}

	public void load() {
		Log.d("AdNetworkSdk", network + " loaded " + unitId);
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show(Activity activity, final boolean video, final Listener listener) {
		loaded = false;
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(activity);
		text.setText(network + (video ? " video" : " ad"));
		text.setGravity(Gravity.CENTER);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onClosed(video);
			}
		});
		dialog.show();
	}

	public void onPause() {
		Log.d("AdNetworkSdk", network + " paused");
	}

	public void onResume() {
		Log.d("AdNetworkSdk", network + " resumed");
	}
}
