/*
 * Shows one- or two-button dialogs when asked from the GL thread, then tells native code when the
 * user dismisses them. Each method moves to the UI thread with runOnUiThread to build the dialog.
 * The button action moves back onto the GL thread with queueEvent before calling the native
 * onMessageBoxClose, so native code is always called on its rendering thread.
 */
package com.solrolix.uicontrol;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.wwcd.util.DialogAction;
import com.wwcd.util.DialogHelper;

public class DHMessageBox {
	public static void showMessageBox(final GLSurfaceView glSurfaceView,
			final Activity ctx, final String title, final String msg,
			final String bt) {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogHelper.showButtonDialog(ctx, msg, title, bt,
						new DialogAction() {
							@Override
							public void doAction() {
								glSurfaceView.queueEvent(new Runnable() {

									@Override
									public void run() {
										onMessageBoxClose();
									}
								});
							}
						});

			}
		});

	}

	public static void showMessageBox2(final GLSurfaceView glSurfaceView,
			final Activity ctx, final String title, final String msg,
			final String bt1, final String bt2) {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the action given right after the two labels calls back to native code; the
				// action after it is null.
				DialogHelper.show2ButtonDialog(ctx, msg, title, bt1, bt2,
						new DialogAction() {
							@Override
							public void doAction() {
								glSurfaceView.queueEvent(new Runnable() {

									@Override
									public void run() {
										onMessageBoxClose();
									}
								});
							}
						}, null, -1);

			}
		});
	}

	private native static void onMessageBoxClose();
}
