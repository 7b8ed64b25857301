/*
 * Notified with the product id once a purchase is confirmed, on the GL thread.
 */
package com.qualavik.pay;

public interface PayCallback {
	public void paidOk(String productId);
}
