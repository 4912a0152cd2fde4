/*
 * Checked exception extending ServiceException that carries only a message.
 */
package com.welvolin.continuity.core.exceptions.stdexceptions;

public class LDAPServerNotUniqueException extends ServiceException {

	public LDAPServerNotUniqueException(final String message) {
		super(message);
	}
}
