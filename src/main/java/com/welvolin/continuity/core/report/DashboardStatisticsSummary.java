/*
 * Serializable dashboard figures stamped with a refresh date: user and active user counts, bytes
 * protected, and counts of successful and failed backups.
 */
package com.welvolin.continuity.core.report;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DashboardStatisticsSummary implements Serializable {
	private Date refreshed;
	private long userCount;
	private long activeUserCount;
	private long bytesProtected;
	private long successfulBackups;
	private long failedBackups;
}
