// Replacement for the outside library class com.framework.common.base.AppException, which no
// registry serves: a small working version with the members this project calls.
package com.framework.common.base;

/**
 * The only exception KGHttpClient throws; getType() tells what failed.
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	/** The connection or the transfer failed. */
	public static final int TYPE_NETWORK = 1;
	/** The server answered with a status outside 2xx. */
	public static final int TYPE_HTTP = 2;

	private final int type;

	public AppException(int type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
