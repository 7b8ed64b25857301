/*
 * Wraps the Egame SDK for purchases and also exposes its analytics lifecycle hooks, a more-games
 * page and an exit dialog. Init stores the activity, GL view and pay-code table, then initializes
 * EgamePay. Pay looks up the tool alias on the UI thread and starts EgamePay with this object as
 * listener. paySuccess queues the game callback on the GL thread, while cancel and failure only
 * show toasts.
 */
package com.zalvafen.pay;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import java.util.HashMap;
import java.util.Map;

public class Payment implements EgamePayListener {

	private static final String TAG = "UnicomPay";
	private Activity _gameActivity;
	private GLSurfaceView _glSurfaceView;
	private PayCallback _callback;
	private String _productId;
	/**
	 * Epoch seconds of the last success; a pay within 30 seconds after it is refused with a
	 * countdown toast.
	 */
	private long _lastPayTime = 0;
	private HashMap<String, String> _payCodes;

	public Payment(){}

	public void init(Activity gameActivity, GLSurfaceView glSurfaceView, HashMap<String, String> payCodes){
		Log.d(TAG, "init");
		_gameActivity = gameActivity;
		_glSurfaceView = glSurfaceView;
		// Unlike the Unicom wrapper, a null table replaces the earlier one, after which every
		// lookup returns null.
		_payCodes = payCodes;
		
		EgamePay.init(_gameActivity);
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
					// The time is read when the runnable runs on the UI thread, not when pay is
					// called.
					if(now - _lastPayTime>30){
						String paycode = getPayCode(productId);
						if(paycode!=null && !paycode.equals("")){
							Log.d(TAG, "pay start...");
							// EgamePay receives the pay code under the key toolsAlias.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("toolsAlias", paycode);
				  			EgamePay.pay(_gameActivity, params, Payment.this);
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
		_glSurfaceView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				// With no callback stored, _lastPayTime stays unchanged, so no throttle starts.
				if(_callback!=null){
					long now = System.currentTimeMillis()/1000;
					_lastPayTime = now;
					_callback.paidOk(productId);
				}
			}
		});
	}

	@Override
	public void payCancel(Map<String, String> params) {
  		Toast.makeText(_gameActivity, "支付取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void payFailed(Map<String, String> params, int errorInt) {
  		Toast.makeText(_gameActivity, "支付失败", Toast.LENGTH_LONG).show();
	}

	@Override
	public void paySuccess(Map<String, String> params) {
		// The success params are ignored; the product id is whatever the most recent pay call
		// stored.
		paidOk(_productId);
	}

    /**
     * Forward lifecycle events to EgameAgent; before init they do nothing.
     */
    public void onResume(){
 	      if(_gameActivity!=null){
 	    	  EgameAgent.onResume(_gameActivity);
 	      }
    }
    public void onPause() {
 	      if(_gameActivity!=null){
 	    	  EgameAgent.onPause(_gameActivity);
 	      }
    }
    
    public void onMoreGame() {
    	  if(_gameActivity!=null){
    	      _gameActivity.runOnUiThread(new Runnable() {
    				
    				@Override
    				public void run() {
		    	      CheckTool.more(_gameActivity);
    				}
    			});
    	  }
    	
    } 
    
    /**
     * Shows the SDK exit dialog on the UI thread and relays its exit or cancel result to the
     * listener; before init nothing happens.
     */
    public void onExitGame(final ExitGameListener exitGameListener) {
  	  if(_gameActivity!=null){
  	      _gameActivity.runOnUiThread(new Runnable() {
    				
    				@Override
    				public void run() {
  		    	      CheckTool.exit(_gameActivity, new ExitCallBack() {
  						
  						@Override
  						public void exit() {
  							 exitGameListener.onExit();
  						}
  						@Override
  						public void cancel() {
  							exitGameListener.onCancle();
  						}
  					});
    				}
    			});
  	  }
  	} 
}
