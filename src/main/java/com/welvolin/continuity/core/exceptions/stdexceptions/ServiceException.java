/*
 * Checked base exception carrying only a message; LDAPServerNotUniqueException extends it.
 */
package com.welvolin.continuity.core.exceptions.stdexceptions;

public class ServiceException extends Exception {

	public ServiceException(final String message) {
		super(message);
	}
}
