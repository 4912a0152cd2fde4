/*
 * Quartz job behind both report schedules: the job key name, set to the setting key, decides which
 * report is sent.
 */
package com.welvolin.continuity.server.config;

import com.welvolin.continuity.core.prefs.UserPreferences;
import com.welvolin.continuity.server.reporting.RemoteReportingService;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

public class ReportJob implements Job {

	@Autowired
	private ObjectProvider<RemoteReportingService> reporting;

	@Override
	public void execute(JobExecutionContext context) {
		// Any key other than the business schedule key sends the technical report.
		if (UserPreferences.BUSINESS_REPORT_SCHEDULE.equals(context.getJobDetail().getKey().getName())) {
			reporting.getObject().sendScheduledBusinessReport();
		} else {
			reporting.getObject().sendScheduledTechnicalReport();
		}
	}
}
