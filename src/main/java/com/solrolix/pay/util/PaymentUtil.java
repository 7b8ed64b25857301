/*
 * Static entry point for the game. It builds one Payment with a fixed table from game pay codes to
 * store product ids. It registers a callback that forwards each credited purchase to the native
 * nPaidOk, then initialises billing.
 */
package com.solrolix.pay.util;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.solrolix.pay.PayCallback;
import com.solrolix.pay.Payment;

import java.util.HashMap;

public class PaymentUtil {
    private static final String TAG = "GooglePaymentUtil";
    /**
     * One shared instance, used by both init and pay.
     */
    private static final Payment payment = new Payment();

    public static Payment getPayment() {
        return payment;
    }

    public static void init(Activity activity, GLSurfaceView glSurfaceView, String key) {
        Log.d(TAG, "init ok!");
        HashMap<String, String> payCodes = new HashMap<String, String>();

        payCodes.put("blue_crystal1", "com.solrolix.cd2.bc3000");
        payCodes.put("blue_crystal2", "com.solrolix.cd2.bc10000");
        payCodes.put("blue_crystal3", "com.solrolix.cd2.bc30000");
        // An empty product id is passed unchanged as the item id when this code is bought.
        payCodes.put("blue_crystal4", "");
        payCodes.put("blue_crystal5", "");

        payCodes.put("purple_crystal1", "com.solrolix.cd2.pc30");
        payCodes.put("purple_crystal2", "com.solrolix.cd2.pc100");
        payCodes.put("purple_crystal3", "com.solrolix.cd2.pc300");
        payCodes.put("purple_crystal4", "");
        payCodes.put("purple_crystal5", "");

        payCodes.put("newer_gift1", "com.solrolix.cd2.newbie1");
        payCodes.put("newer_gift2", "com.solrolix.cd2.newbie2");

        payCodes.put("discount1", "com.solrolix.cd2.crazybc");
        payCodes.put("discount2", "com.solrolix.cd2.crazypc");

        payCodes.put("grownth_gift1", "com.solrolix.cd2.growth");
        payCodes.put("buy_Assassin", "com.solrolix.cd2.buyassassin");
        payCodes.put("buy_Wizard", "com.solrolix.cd2.buymaster");
        payCodes.put("big_gift", "com.solrolix.cd2.special");
        payCodes.put("buy_Assassin_discount", "com.solrolix.cd2.buyassassin_discount");
        payCodes.put("buy_Wizard_discount", "com.solrolix.cd2.buymaster_discount");
        payCodes.put("buy_Assassin_discount2", "com.solrolix.cd2.buyassassin_discount2");
        payCodes.put("buy_Wizard_discount2", "com.solrolix.cd2.buymaster_discount2");
        payCodes.put("mysterious_gift", "com.solrolix.cd2.mysterypackage");

        payCodes.put("buy_BombMan", "com.solrolix.cd2.buybombman");
        // The callback is registered before init, so it is in place before any inventory check can
        // credit an order.
        payment.setPayCallback(new PayCallback() {
            public void paidOk(String originId, String currencyType) {
                Log.d(TAG, "paidOk:" + originId);
                // Sends a fixed 21 as the currency type and ignores the callback's second
                // argument.
                nPaidOk(originId, 21);
            }
        });

        payment.init(activity, glSurfaceView, key, payCodes);
    }

    /**
     * Relies on init having run, since the manager is only set up there.
     */
    public static void pay(String id) {
        Log.d(TAG, "pay id=" + id);
        PaymentUtil.payment.pay(id);
    }

    private static native void nPaidOk(String orderId, int currencyType);
}
