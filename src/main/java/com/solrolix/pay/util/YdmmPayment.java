/*
 * Adapts com.qualavik.pay.Payment to IPayment with its own pay-code table, keyed by the same
 * product ids, and passes successful purchases back to the game's callback.
 */
package com.solrolix.pay.util;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.util.HashMap;

public class YdmmPayment implements IPayment {
	
    /**
     * Static, so all YdmmPayment instances share one SDK wrapper.
     */
    private static com.qualavik.pay.Payment payment;

    /**
     * Creates the wrapper on first access and reuses it afterwards.
     */
    public static com.qualavik.pay.Payment getPayment() {
    	if(payment==null){
    		payment = new com.qualavik.pay.Payment();
    	}
        return payment;
    }
	
	@Override
	public void init(Activity gameActivity, GLSurfaceView glSurfaceView) {
		// These eighteen product ids are the same keys TelecomPayment and UnicomPayment use. Here
		// too blue_crystal4/5 and purple_crystal4/5 map to empty codes.
		HashMap<String, String> _payCodes = new HashMap<String, String>();
		_payCodes.put("blue_crystal1", "30000897953601");
		_payCodes.put("blue_crystal2", "30000897953602");
		_payCodes.put("blue_crystal3", "30000897953615");
		_payCodes.put("blue_crystal4", "");
		_payCodes.put("blue_crystal5", "");
		_payCodes.put("purple_crystal1", "30000897953604");
		_payCodes.put("purple_crystal2", "30000897953605");
		_payCodes.put("purple_crystal3", "30000897953603");
		_payCodes.put("purple_crystal4", "");
		_payCodes.put("purple_crystal5", "");
		_payCodes.put("newer_gift1", "30000897953607");
		_payCodes.put("newer_gift2", "30000897953608");
		_payCodes.put("discount1", "30000897953609");
		_payCodes.put("discount2", "30000897953610");
		_payCodes.put("grownth_gift1", "30000897953611");
		_payCodes.put("buy_Assassin", "30000897953612");
		_payCodes.put("buy_Wizard", "30000897953613");
		_payCodes.put("big_gift", "30000897953606");
		getPayment().init(gameActivity, glSurfaceView, _payCodes);
	}

	@Override
	public void pay(String productId, final PayCallback callback) {
    	// Wraps the game callback in the SDK's own callback type and forwards only paidOk, with
    	// the reported product id.
    	getPayment().pay(productId, new com.qualavik.pay.PayCallback() {
			
			@Override
			public void paidOk(String productId) {
				callback.paidOk(productId);
			}
		});
	}

}
