/*
 * The four roles a user can hold, stored by name in the User roles collection.
 */
package com.welvolin.continuity.core.domain;

public enum Role {
	ADMINISTRATOR, SECURITY_OFFICER, REPORTER, MANAGER
}
