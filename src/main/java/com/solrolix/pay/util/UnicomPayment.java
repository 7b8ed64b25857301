/*
 * Adapts com.unicom.pay.Payment to IPayment by supplying the Unicom pay-code table for the game's
 * products and forwarding successful purchases to the game's callback.
 */
package com.solrolix.pay.util;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.util.HashMap;

public class UnicomPayment implements IPayment {
	
    /**
     * Shared static instance, so init and later pay calls reach the same wrapper state.
     */
    private static com.unicom.pay.Payment payment;

    /**
     * Builds the wrapper lazily on first use.
     */
    public static com.unicom.pay.Payment getPayment() {
    	if(payment==null){
    		payment = new com.unicom.pay.Payment();
    	}
        return payment;
    }
	
	@Override
	public void init(Activity gameActivity, GLSurfaceView glSurfaceView) {
		// Empty codes such as blue_crystal4 make pay do nothing beyond a log line. Init must run
		// before pay; until then pay only logs that the activity is null.
		HashMap<String, String> _payCodes = new HashMap<String, String>();
		_payCodes.put("blue_crystal1", "001");
		_payCodes.put("blue_crystal2", "002");
		_payCodes.put("blue_crystal3", "015");
		_payCodes.put("blue_crystal4", "");
		_payCodes.put("blue_crystal5", "");
		_payCodes.put("purple_crystal1", "004");
		_payCodes.put("purple_crystal2", "005");
		_payCodes.put("purple_crystal3", "016");
		_payCodes.put("purple_crystal4", "");
		_payCodes.put("purple_crystal5", "");
		_payCodes.put("newer_gift1", "007");
		_payCodes.put("newer_gift2", "008");
		_payCodes.put("discount1", "009");
		_payCodes.put("discount2", "010");
		_payCodes.put("grownth_gift1", "011");
		_payCodes.put("buy_Assassin", "012");
		_payCodes.put("buy_Wizard", "013");
		_payCodes.put("big_gift", "017");
		getPayment().init(gameActivity, glSurfaceView, _payCodes);
	}

	@Override
	public void pay(String productId, final PayCallback callback) {
    	// The game callback fires on the GL thread, not the UI thread.
    	getPayment().pay(productId, new com.unicom.pay.PayCallback() {
			
			@Override
			public void paidOk(String productId) {
				callback.paidOk(productId);
			}
		});
	}

}
