/*
 * Connects the game to the billing manager. It turns game pay codes into store product ids, starts
 * purchases through the singleton manager, and sends credited purchases to the registered callback
 * on the GL thread.
 */
package com.solrolix.pay;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.HashMap;

public class Payment
{
	private static final String TAG = "GooglePay";
	/**
	 * Static so the static paidOk can reach it; the last call to setPayCallback wins.
	 */
	private static PayCallback _callback;

	private Activity _gameActivity = null;
	private GLSurfaceView _glSurfaceView = null;
	private HashMap<String, String> _payCodes;

	public String getPayCode(String payCode)
	{
		if (_payCodes == null)
		{
			return "";
		}

		// An unknown pay code yields null, which pay passes on as the item id.
		return _payCodes.get(payCode);
	}

	/**
	 * The manager calls this with the SKU first and the developer payload second. The callback
	 * receives originId for both of its arguments.
	 */
	public static void paidOk(String gpId, final String originId, GLSurfaceView glSurfaceView)
	{
		Log.d(TAG, "paidOk: originId = " + originId
				+ " gpId = " + gpId);

		// Without a surface view, no callback is delivered.
		if (glSurfaceView != null)
		{
			glSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					if (_callback != null)
					{
						_callback.paidOk(originId, originId);
					}
				}
			});
		}
	}

	/**
	 * The pay code is sent as the developer payload, so it comes back with the purchase and
	 * reaches the callback.
	 */
	public void pay(String payCode)
	{
		String gpId = getPayCode(payCode);

		Log.d(TAG, "pay originId = " + payCode
				+ " gpId = " + gpId);

		DHGooglePaymentManager.getInstance().purchase(gpId, payCode);
	}

	public void init(Activity activity, GLSurfaceView glSurfaceView,
							   String PUBLIC_KEY, HashMap<String, String> payCodes)
	{
		Log.d(TAG, "init");
		_gameActivity = activity;
		_glSurfaceView = glSurfaceView;
		_payCodes = payCodes;
		DHGooglePaymentManager.getInstance().init(PUBLIC_KEY, 2011, _gameActivity, _glSurfaceView);
	}

	public void setPayCallback(PayCallback callback)
	{
		_callback = callback;
	}

	public void onDestroy()
	{
		DHGooglePaymentManager.getInstance().destroy();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns true when the manager did not handle the result.
		return !DHGooglePaymentManager.getInstance().
				handleActivityResult(requestCode, resultCode, data);
	}
}
