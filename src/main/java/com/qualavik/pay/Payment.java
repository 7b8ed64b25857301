/*
 * Connects a game to the mm.purchasesdk billing library. init registers the app credentials and
 * this object as the SDK listener, and must run before pay. pay looks up the product's pay code
 * and starts an order on the UI thread. onBillingFinish shows the outcome through IAPHandler, and
 * on success queues the stored callback on the GL thread. That callback step also records the time
 * used to enforce a 30-second gap between purchases.
 */
package com.qualavik.pay;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class Payment implements OnPurchaseListener {
	
	private static final String TAG = "YdmmPay";

	private final static String APPID = "YOUR_APP_ID"; // 计费的唯一标识
	private final static String APPKEY = "YOUR_APP_KEY";
	
	private GLSurfaceView _glSurfaceView;
	private Activity _gameActivity;
	private IAPHandler _iapHandler;
	private Purchase _purchase;
	/**
	 * Maps game product ids to billing pay codes; when null, every lookup yields null.
	 */
	private HashMap<String, String> _payCodes;
	private PayCallback _callback;
	/**
	 * Product from the latest pay call, reported on success; a later pay call overwrites it along
	 * with the callback.
	 */
	private String _productId;
	/**
	 * Seconds of the last confirmed purchase; stays 0 until one succeeds, so the first pay is not
	 * throttled.
	 */
	private long _lastPayTime = 0;

	public void init(Activity gameActivity, GLSurfaceView glSurfaceView, HashMap<String, String> payCodes) {
		Log.d(TAG, "init");
		_gameActivity = gameActivity;
		_glSurfaceView = glSurfaceView;
		_iapHandler = new IAPHandler(_gameActivity);
		_purchase = Purchase.getInstance();
		_payCodes = payCodes;
		try {
			_purchase.setAppInfo(APPID, APPKEY, 2);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Separate try blocks let the SDK init still run if setAppInfo throws.
		try {
			_purchase.init(_gameActivity, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getPayCode(String productId) {
		return _payCodes == null ? null : _payCodes.get(productId);
	}

	public void pay(final String productId, PayCallback callback) {
		_callback = callback;
		_productId = productId;
		Log.d(TAG, "pay id=" + productId);
		if (_gameActivity != null) {
			_gameActivity.runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					// Whole seconds: last success at 1000 and now 1012 gives 12, not over 30, so
					// the toast says to retry in 18 seconds; a gap of exactly 30 is still refused.
					long nowTime = System.currentTimeMillis() / 1000;
					// 两次购买之间至少间隔30秒
					if (nowTime - _lastPayTime > 30) {
						String paycode = getPayCode(productId);
						// An unknown product id is only logged, and the callback is never invoked.
						if (paycode == null || paycode.equals("")) {
							Log.d(TAG, "paycode not found");
						} else {
							// 开始计费
							Log.d(TAG, "pay start...");
							_purchase.order(_gameActivity, paycode, 1, Payment.this);
						}
					} else {
						String des = "别太着急哦，请在" + (30 - (nowTime - _lastPayTime)) + "秒后再来试试";
						Toast.makeText(_gameActivity, des, Toast.LENGTH_LONG).show();
					}
				}
	
			});
		} else {
			Log.d(TAG, "_gameActivity is null");
		}
	}

	public void paidOk(final String productId) {
		Log.d(TAG, "paidOk:" + productId);
		// Both the timestamp update and the callback run on the renderer thread, not the billing
		// listener's thread.
		_glSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				if (_callback != null) {
					long nowTime = System.currentTimeMillis() / 1000;
					_lastPayTime = nowTime;
					
					_callback.paidOk(productId);
				}

			}

		});
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "购买成功";
		// 根据返回码具体操作
		if (code != 102 && code != 104 && code != 1001) {
			Message message = _iapHandler.obtainMessage(IAPHandler.PAY_FAILED);
			result = "购买失败：" + mm.purchasesdk.Purchase.getReason(code);
			message.obj = result;
			message.sendToTarget();
		} else if (arg1 != null) {
			// CMCC billing successfully, you can enable your items here.
			// CM结果判断//
			String orderInfo = "";
			String lestDay = (String) arg1.get("LeftDay");
			if (lestDay != null && lestDay.trim().length() != 0) {
				orderInfo += ",剩余时间 ： " + lestDay; // 月包
			}
			String orderID = (String) arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				orderInfo += ",OrderID ： " + orderID;
			}
			String code002 = (String) arg1.get("Paycode");
			if (code002 != null && code002.trim().length() != 0) {
				orderInfo += ",Paycode:" + code002;
			}
			String tradeID = (String) arg1.get("TradeID"); // 业务流水号
			if (tradeID != null && tradeID.trim().length() != 0) {
				orderInfo += ",tradeID:" + tradeID;
			}
			String ordertype = (String) arg1.get("OrderType"); // 区分包月和非包月
			if (tradeID != null && tradeID.trim().length() != 0) {
				orderInfo += ",ORDERTYPE:" + ordertype;
			}
			if (!orderInfo.equals("")) {
				result = result + orderInfo;
			}
			// The toast shows only the fixed success text, not the order details gathered above.
			Message message = _iapHandler.obtainMessage(IAPHandler.PAY_SUCCESS);
			message.obj = "购买成功";
			message.sendToTarget();
			// Uses the product stored by the latest pay call, because the SDK result is not
			// matched back to a product id here.
			paidOk(_productId);
			return;
		}

	}

	@Override
	public void onInitFinish(int code) {
		// Init status is only logged; pay does not check it.
		Log.d(TAG, "Init finish, status code = " + code);
	}

	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + arg0);
	}

	@Override
	public void onUnsubscribeFinish(int code) {

	}
}
