package com.solrolix.cd2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solrolix.crosspromotion.CrossPromotionUtil;
import com.solrolix.pay.util.PaymentUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CD2Activity extends Cocos2dxActivity {
	private static final String TAG = "CD2Activity";
	// Placeholder: the Google Play licence key of the app goes here.
	private static final String PUBLIC_KEY = "GOOGLE_PLAY_LICENCE_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		PaymentUtil.init(this, mGLSurfaceView, PUBLIC_KEY);
		CrossPromotionUtil.init(this, mFrameLayout, R.drawable.icon);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (PaymentUtil.getPayment().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		PaymentUtil.getPayment().onDestroy();
		super.onDestroy();
	}
}
