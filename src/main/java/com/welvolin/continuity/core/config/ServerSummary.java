/*
 * Serializable value holding a server's name, identifier, time zone, port and user counts, with a
 * Lombok all-fields constructor and accessors.
 */
package com.welvolin.continuity.core.config;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ServerSummary implements Serializable {
	private String serverName;
	private String serverUUID;
	private String timeZone;
	private int port;
	private long userCount;
	private long activeUserCount;
}
