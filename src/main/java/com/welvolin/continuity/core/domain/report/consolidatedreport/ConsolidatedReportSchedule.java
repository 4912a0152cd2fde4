/*
 * Serializable schedule for the consolidated report, giving the next run date and the repeat
 * interval in days.
 */
package com.welvolin.continuity.core.domain.report.consolidatedreport;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ConsolidatedReportSchedule implements Serializable {
	private Date nextRun;
	private int intervalDays;
}
