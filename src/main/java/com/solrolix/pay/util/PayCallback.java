/*
 * Told the product id of a purchase that completed successfully.
 */
package com.solrolix.pay.util;

public interface PayCallback {
	public void paidOk(String productId);
}
