/*
 * Initializes the Unicom payment SDK once, when the application process starts, with a result
 * listener that only logs and ignores every reported result.
 */
package com.solrolix.cd2;

import android.app.Application;
import android.util.Log;

import com.unicom.dcLoader.Utils;

public class CD2Application extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(CD2Application.class.getSimpleName(), " on init");
		Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
			
			@Override
			public void PayResult(String arg0, int arg1, int arg2, String arg3) {
				Log.d(CD2Application.class.getSimpleName(), "pay init");
			}
		});
	}

}
