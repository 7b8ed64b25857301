/*
 * Invoked by the Unicom wrapper with the product id once payment succeeds.
 */
package com.unicom.pay;

public interface PayCallback {
	public void paidOk(String productId);
}
