/*
 * A RuntimeException, so callers need not catch or declare it.
 */
package com.mobvista.sdk.exception;

/**
 * Thrown when the app id meta-data is missing from the manifest.
 */
public class AppIDNotFundException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
