/*
 * Checked exception carrying a message and cause for failed file encryption.
 */
package com.brilarix.util;

public class CryptoException extends Exception {
	public CryptoException() {
		super();
	}

	public CryptoException(String strMessage, Throwable throwable) {
		super(strMessage, throwable);
	}

}
