package com.solrolix.pay.util;

public class IllegalStateCheckException extends Exception
{
	/**
	 * Constructor.
	 * 
	 * @param message
	 *            Message describing the error.
	 */
	public IllegalStateCheckException(String message)
	{
		super(message);
	}
}
