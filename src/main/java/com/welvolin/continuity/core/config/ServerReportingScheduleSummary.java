/*
 * Serializable holder, with Lombok-made accessors, equality and an all-fields constructor, that
 * groups the business and technical report schedules and recipient lists as plain strings with the
 * consolidated report schedule.
 */
package com.welvolin.continuity.core.config;

import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReportSchedule;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ServerReportingScheduleSummary implements Serializable {
	private String businessReportSchedule;
	private String technicalReportSchedule;
	private String businessReportRecipients;
	private String technicalReportRecipients;
	private ConsolidatedReportSchedule consolidatedReportSchedule;
}
