package com.solrolix.cd2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starts the game as the host does, and waits for work on other threads. */
public class Game {
	public static CD2Activity start() {
		return Robolectric.buildActivity(CD2Activity.class).setup().get();
	}

	public static ViewGroup frameLayout(CD2Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static GLSurfaceView glSurfaceView(CD2Activity activity) {
		return (GLSurfaceView) frameLayout(activity).getChildAt(0);
	}

	/**
	 * Runs the main looper until the condition holds, for ten seconds at the most (counted in
	 * sleeps, as Robolectric's clock stands still).
	 */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
