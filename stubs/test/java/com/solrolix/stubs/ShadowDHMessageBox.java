/*
 * Stand-in for the engine's JNI function DHMessageBox.onMessageBoxClose: logs one line and
 * counts its calls, with the thread they ran on, for the tests.
 */
package com.solrolix.stubs;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solrolix.uicontrol.DHMessageBox")
public class ShadowDHMessageBox {
	public static final List<String> closedOn = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void onMessageBoxClose() {
		Log.d("cocos2d", "onMessageBoxClose");
		closedOn.add(Thread.currentThread().getName());
	}
}
