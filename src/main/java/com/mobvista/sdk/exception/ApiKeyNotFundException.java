/*
 * Unchecked, so it propagates without any throws clause along the way.
 */
package com.mobvista.sdk.exception;

/**
 * Thrown when the API key meta-data is missing from the manifest.
 */
public class ApiKeyNotFundException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
