/*
 * Wraps the Unicom SDK. Pay looks up the pay code on the UI thread and starts the SDK purchase
 * with this object as listener. PayResult then turns the outcome into a toast or a success
 * callback queued on the GL thread. The latest pay call's product id and callback are kept in
 * fields, because the result does not use the pay code.
 */
package com.unicom.pay;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.Toast;

import com.unicom.dcLoader.Utils;

import java.util.HashMap;

public class Payment implements Utils.UnipayPayResultListener {

	private static final String TAG = "UnicomPay";
	private Activity _gameActivity;
	private GLSurfaceView _glSurfaceView;
	private PayCallback _callback;
	private String _productId;
	/**
	 * Epoch seconds of the last successful payment; 0 lets the first purchase through at once.
	 */
	private long _lastPayTime = 0;
	private HashMap<String, String> _payCodes;

	public Payment(){}

	public void init(Activity gameActivity, GLSurfaceView glSurfaceView, HashMap<String, String> payCodes){
		Log.d(TAG, "init");
		_gameActivity = gameActivity;
		_glSurfaceView = glSurfaceView;
		// A null table keeps any earlier table instead of clearing it.
		if(payCodes!=null){
			_payCodes = payCodes;
		}
	}
	
	public String getPayCode(String productId){
		return (_payCodes==null)?null:_payCodes.get(productId);
	}
	
	public void pay(final String productId, final PayCallback callback){
		_productId = productId;
		_callback = callback;
		Log.d(TAG, "pay id=" + productId);
		if(_gameActivity!=null){
			_gameActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					long now = System.currentTimeMillis()/1000;
					// Throttle: no purchase starts within 30 seconds after a success. For example,
					// 12 seconds after one, the toast asks to retry in 18 seconds.
					if(now - _lastPayTime>30){
						String paycode = getPayCode(productId);
						if(paycode!=null && !paycode.equals("")){
							Log.d(TAG, "pay start...");
							Utils.getInstances().pay(_gameActivity, paycode, Payment.this);
						} else {
							Log.d(TAG, "paycode not found");
						}
					} else{
						String des = "别太着急哦，请在"+(30-(now-_lastPayTime))+"秒后再来试试";
				  		Toast.makeText(_gameActivity, des, Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			Log.d(TAG, "_gameActivity is null");
		}
	}
	
	public void paidOk(String productId){
		Log.d(TAG, "paidOk:" + productId);
		// Requires init to have set the GL view; the throttle stamp and the callback run on the GL
		// thread.
		_glSurfaceView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if(_callback!=null){
					long now = System.currentTimeMillis()/1000;
					_lastPayTime = now;
					_callback.paidOk(productId);
				}
			}
		});
	}

	@Override
	public void PayResult(String paycode, int payResult, int arg2, String arg3) {
		switch(payResult)
		{
		// 1 is success, 3 is cancel, and 2 or any other code is failure.
		case 1:
			// 成功
			paidOk(_productId);
			break;
		case 2:
			// 失败
			Toast.makeText(_gameActivity, "支付失败", Toast.LENGTH_LONG).show();
			break;
		case 3:
			// 取消
			Toast.makeText(_gameActivity, "支付取消", Toast.LENGTH_LONG).show();
			break;
		default:
			// 默认的失败
			Toast.makeText(_gameActivity, "支付失败", Toast.LENGTH_LONG).show();
			break;
		}
	}


}
