/*
 * Stand-in for the engine's JNI functions of CrossPromotionUtil: the engine allows the cross
 * promotion, and nOnExitGame logs one line and counts its calls for the tests.
 */
package com.solrolix.stubs;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solrolix.crosspromotion.CrossPromotionUtil")
public class ShadowCrossPromotionUtil {
	public static final AtomicInteger exitGame = new AtomicInteger();

	@Implementation
	protected static boolean nShouldDisplayCrossPromotion() {
		return true;
	}

	@Implementation
	protected static void nOnExitGame() {
		Log.d("cocos2d", "nOnExitGame");
		exitGame.incrementAndGet();
	}
}
