/*
 * Receives a credited purchase from Payment on the GL thread.
 */
package com.solrolix.pay;

public interface PayCallback
{
	public void paidOk(String originId, String gpId);
}
