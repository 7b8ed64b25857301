/*
 * Starts the Cocos2d-x game activity and, in onCreate, sets up payment, cross promotion, video
 * limits, local notifications, interstitial ads and video ads on it. Both ad managers take their
 * unit ids from the one shared AD_IDS object. Later lifecycle calls go to the video ad manager and
 * to the payment object that PaymentUtil holds. A video ad calls VideoLimitManager.finishDisplay()
 * only when it was played to the end.
 */
package com.solrolix.cd2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solrolix.crosspromotion.CrossPromotionUtil;
import com.solrolix.game.ad.IAdId;
import com.solrolix.game.ad.InterstitialAdManager;
import com.solrolix.game.ad.VideoAdManager;
import com.solrolix.game.ad.VideoLimitManager;
import com.solrolix.game.ad.video.VideoAdCallback;
import com.solrolix.pay.util.PaymentUtil;
import com.solrolix.util.LocalNotification;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CD2Activity extends Cocos2dxActivity {
	private static final String TAG = "CD2Activity";
	// Placeholder: the Google Play licence key of the app goes here.
	private static final String PUBLIC_KEY = "GOOGLE_PLAY_LICENCE_KEY";
	// Placeholders: the app's ad unit ids go here.
	private static final IAdId AD_IDS = new IAdId() {
		public String getInMobiInterstitialAdId() {
			return "inmobi-interstitial";
		}

		public String getAdmobInterstitialAdId() {
			return "admob-interstitial";
		}

		public String getInmobiVideoAdId() {
			return "inmobi-video";
		}

		public String getAdmobBannerAdid() {
			return "admob-banner";
		}

		public String getVungleVideoAdId() {
			return "vungle-video";
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Payment is set up first because onActivityResult and onDestroy later use
		// PaymentUtil.getPayment(), so this init must come before either of them.
		PaymentUtil.init(this, mGLSurfaceView, PUBLIC_KEY);
		CrossPromotionUtil.init(this, mFrameLayout, R.drawable.icon);
		VideoLimitManager.init(this);
		LocalNotification.init(this, mGLSurfaceView);
		InterstitialAdManager.init(this, AD_IDS);
		// Only a video watched to the end reaches VideoLimitManager. A video closed early leaves
		// the limit manager untouched.
		VideoAdManager.init(this, AD_IDS, new VideoAdCallback() {
			public void onVideoEnd(boolean playedThrough) {
				if (playedThrough) {
					VideoLimitManager.finishDisplay();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		VideoAdManager.onResume();
	}

	@Override
	protected void onPause() {
		// Video ads pause before the base activity does, which is the reverse of the order in
		// onResume.
		VideoAdManager.onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (PaymentUtil.getPayment().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// The payment object is torn down while the activity is still alive, before the base class
		// destroys it.
		PaymentUtil.getPayment().onDestroy();
		super.onDestroy();
	}
}
