/*
 * Contract for carrier payment wrappers: init once with the activity and GL view, then pay by
 * product id.
 */
package com.solrolix.pay.util;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public interface IPayment {
	public void init(Activity gameActivity, GLSurfaceView glSurfaceView);
	public void pay(String productId, PayCallback callback);
}
