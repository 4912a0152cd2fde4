/*
 * Serializable pair of concurrent maps keyed by service and method name, holding call counts and
 * summed elapsed milliseconds that RemoteCallInterceptor fills.
 */
package com.welvolin.continuity.core.net.shared;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import lombok.Data;

@Data
public class ServerSessionSummary implements Serializable {
	private final Map<String, Long> counters = new ConcurrentHashMap<>();
	private final Map<String, Long> stopWatches = new ConcurrentHashMap<>();
}
