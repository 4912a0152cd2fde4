/*
 * Unchecked exception carrying a message; RemoteAdminServiceImpl throws it when the SSL setting
 * does not match the requested port.
 */
package com.welvolin.continuity.core.exceptions.stdexceptions;

public class SecureServerNotRunningException extends RuntimeException {

	public SecureServerNotRunningException(final String message) {
		super(message);
	}
}
