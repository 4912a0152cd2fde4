/*
 * Outcome of a session, success, failure or cancellation, stored by name on events.
 */
package com.welvolin.continuity.core.domain.event;

public enum SessionEventReason {
	SUCCESS, FAILURE, CANCELLED
}
