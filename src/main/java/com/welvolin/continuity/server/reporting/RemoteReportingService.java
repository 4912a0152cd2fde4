package com.welvolin.continuity.server.reporting;

import com.welvolin.continuity.core.domain.queryparameters.ConsolidatedReportQueryParameters;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReport;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReportSchedule;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedServerSummary;
import com.welvolin.continuity.core.report.DashboardStatisticsSummary;
import com.welvolin.continuity.core.report.ServerProtectionDetails;
import com.welvolin.continuity.core.report.ServerProtectionSummary;
import com.welvolin.continuity.core.store.DataProtectionSummary;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Server-side reporting operations exposed to remote callers; methods take and return domain
 * objects rather than raw data.
 */
public interface RemoteReportingService {

	/**
	 * Returns a raw Collection, so callers must cast each element themselves.
	 */
	public Collection retrieveReportsDefinitions();

	/**
	 * Save a consolidated report.
	 *
	 * @param report The generated report to save
	 */

	public abstract ConsolidatedReport save(ConsolidatedReport report);

	/**
	 * Results are filtered by the supplied query parameters; the parameter object carries the
	 * filter.
	 */
	public abstract List<ConsolidatedReport> retrieveConsolidatedReports(ConsolidatedReportQueryParameters consolidatedReportQueryParams);

	/**
	 * Looks up a single stored consolidated report by its numeric id.
	 */
	public abstract ConsolidatedReport retrieveConsolidatedReport(long id);

	/**
	 * Returns the most recent consolidated report, as opposed to looking one up by id.
	 */
	public abstract ConsolidatedReport retrieveLatestConsolidatedReport();

	/**
	 * Tally the Server Summary
	 *
	 * @param firstCheckpointDate Date of the First Checkpoint
	 * @return Fully populated Consolidated Report Server Summary
	 */
	public abstract ConsolidatedServerSummary calculateServerSummary(Date firstCheckpointDate);

	/**
	 * Run the Consolidated Report now
	 */
	public abstract void runConsolidatedReport();

	/**
	 * DO NOT CALL.  For internal use only!
	 */
	public abstract void runConsolidatedReport(boolean now);

	/**
	 * Lets callers check before starting another consolidated report run.
	 */
	public abstract boolean isConsolidatedReportRunning();

	/**
	 * When the consolidated report is next scheduled to be run.  If this value
	 * is at or before now the consolidated report will run.
	 */
	public abstract ConsolidatedReportSchedule retrieveConsolidatedReportSchedule();

	/**
	 * Update the data points used on the administrator dashboard synchronously.
	 */
	public abstract void refreshDashboardStatisticsNow();


	/**
	 * Update the data points used on the administrator dashboard asynchronously.
	 */
	public abstract void refreshDashboardStatisticsInBackground();

	/**
	 * Returns the data points kept for the dashboard; these are updated by the refresh methods
	 * above, so values may lag until a refresh completes.
	 */
	public DashboardStatisticsSummary getDashboardStatisticsSummary();

	public DataProtectionSummary getDataProtectionSummary();

	public ServerProtectionSummary getServerProtectionSummary();

	public ServerProtectionDetails getServerProtectionDetails();

	/**
	 * The three scheduled sends below each cover one report kind; the snapshot variants further
	 * down send on demand instead of on the schedule.
	 */
	void sendScheduledTechnicalReport();

	void sendScheduledBusinessReport();

	void sendScheduledFeedbackReport();

	/**
	 * Send the scheduled consolidated report by email.
	 */
	public void sendScheduledConsolidatedEmailReport();

	/**
	 * Takes a snapshot of the technical report and sends it by email.
	 */
	void sendSnapshotTechnicalReport();

	/**
	 * Takes a snapshot of the business report and sends it by email.
	 */
	void sendSnapshotBusinessReport();

	/**
	 * Takes a snapshot of the consolidated report and sends it by email.
	 */
	void sendSnapshotConsolidatedReport();


	/**
	 * Send a test email.
	 *
	 * @param server SMTP Server
	 * @param port SMTP Port
	 * @param mailUserName SMTP Username
	 * @param mailPassword SMTP Password
	 * @param from Address to send from
	 * @param to Address to send to
	 * @param subject The subject of the test email
	 * @param smtpSSL Whether to use SSL for SMTP
	 */
	public abstract void sendTestMail(String server, String port, String mailUserName, 
			String mailPassword, String from, String to, String subject, Boolean smtpSSL);
}
