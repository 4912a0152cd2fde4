/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.welvolin.continuity.common.util.net;

public class InvalidIPAddressException extends Exception {

	public InvalidIPAddressException(final String message) {
		super(message);
	}
}
