/*
 * Declares one operation, send, which takes only an integer identifier.
 */
package com.welvolin.continuity.server.reporting;

public interface RemoteMailService {
	public void send(int id);
}
