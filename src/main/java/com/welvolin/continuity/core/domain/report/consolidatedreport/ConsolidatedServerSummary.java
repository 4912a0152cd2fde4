/*
 * Embeddable per-server row of a consolidated report: user and active user counts, bytes
 * protected, backup count, and an error text widened to 4000 characters. The no-arg constructor
 * lets JPA rebuild each row.
 */
package com.welvolin.continuity.core.domain.report.consolidatedreport;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
@AllArgsConstructor
public class ConsolidatedServerSummary implements Serializable {
	private String serverName;
	private long userCount;
	private long activeUserCount;
	private long bytesProtected;
	private long backupCount;
	@Column(length = 4000)
	private String error;
}
