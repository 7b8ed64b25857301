/*
 * Adapts the Egame-based wrapper in com.zalvafen.pay to IPayment. It translates the game's product
 * ids into that SDK's tool aliases and relays success back to the game's callback.
 */
package com.solrolix.pay.util;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.util.HashMap;

public class TelecomPayment implements IPayment {
	
    /**
     * Static, so every TelecomPayment instance shares one SDK wrapper and its pay-code table.
     */
    private static com.zalvafen.pay.Payment payment;

    /**
     * Creates the wrapper lazily on the first call and returns the same object afterwards.
     */
    public static com.zalvafen.pay.Payment getPayment() {
    	if(payment==null){
    		payment = new com.zalvafen.pay.Payment();
    	}
        return payment;
    }
	
	@Override
	public void init(Activity gameActivity, GLSurfaceView glSurfaceView) {
		// Products mapped to an empty string count as unavailable: the wrapper's pay logs "paycode
		// not found" and never calls back.
		HashMap<String, String> _payCodes = new HashMap<String, String>();
		_payCodes.put("blue_crystal1", "TOOL1");
		_payCodes.put("blue_crystal2", "TOOL2");
		_payCodes.put("blue_crystal3", "TOOL3");
		_payCodes.put("blue_crystal4", "");
		_payCodes.put("blue_crystal5", "");
		_payCodes.put("purple_crystal1", "TOOL4");
		_payCodes.put("purple_crystal2", "TOOL5");
		_payCodes.put("purple_crystal3", "TOOL6");
		_payCodes.put("purple_crystal4", "");
		_payCodes.put("purple_crystal5", "");
		_payCodes.put("newer_gift1", "TOOL7");
		_payCodes.put("newer_gift2", "TOOL8");
		_payCodes.put("discount1", "TOOL9");
		_payCodes.put("discount2", "TOOL10");
		_payCodes.put("grownth_gift1", "TOOL11");
		_payCodes.put("buy_Assassin", "TOOL12");
		_payCodes.put("buy_Wizard", "TOOL13");
		_payCodes.put("big_gift", "TOOL14");
    	getPayment().init(gameActivity, glSurfaceView, _payCodes);
	}

	@Override
	public void pay(String productId, final PayCallback callback) {
    	// Only success is relayed; failure and cancel end as toasts inside the wrapper and never
    	// reach callback.
    	getPayment().pay(productId, new com.zalvafen.pay.PayCallback() {
			
			@Override
			public void paidOk(String productId) {
				callback.paidOk(productId);
			}
		});
	}

}
