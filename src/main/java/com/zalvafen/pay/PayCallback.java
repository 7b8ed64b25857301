/*
 * Invoked by the Egame wrapper on the GL thread with the purchased product id.
 */
package com.zalvafen.pay;

public interface PayCallback {
	public void paidOk(String productId);
}
