/*
 * Builds reports for the server: a cached dashboard snapshot, data and server protection
 * summaries, and consolidated reports collected from other servers through remote proxies. Mail
 * reports are saved as MailItems and then delivered through the mail service. A recipients setting
 * that is left empty suppresses its report. The consolidating flag lets only one consolidation run
 * at a time, whether it was started directly or on the task executor. The dashboard field is
 * refreshed on either thread.
 */
package com.welvolin.continuity.server.reporting;

import static com.welvolin.continuity.core.prefs.UserPreferences.*;

import com.welvolin.continuity.core.domain.Server;
import com.welvolin.continuity.core.domain.ServerPolicy;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.domain.event.EventType;
import com.welvolin.continuity.core.domain.event.SessionEventReason;
import com.welvolin.continuity.core.domain.queryparameters.ConsolidatedReportQueryParameters;
import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReport;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReportSchedule;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedServerSummary;
import com.welvolin.continuity.core.net.shared.SharedSwitches;
import com.welvolin.continuity.core.report.DashboardStatisticsSummary;
import com.welvolin.continuity.core.report.ServerProtectionDetails;
import com.welvolin.continuity.core.report.ServerProtectionSummary;
import com.welvolin.continuity.core.store.DataProtectionSummary;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import com.welvolin.continuity.server.consolidation.RemoteServerConsolidationService;
import com.welvolin.continuity.server.event.EventRepository;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import lombok.RequiredArgsConstructor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@Transactional
@RequiredArgsConstructor
public class RemoteReportingServiceImpl implements RemoteReportingService {

	/**
	 * Reason filter shared by the failed-backup dashboard count and the technical report.
	 */
	private static final SessionEventReason[] FAILED = {SessionEventReason.FAILURE};

	private final ConsolidatedReportRepository reports;
	private final MailItemRepository mailItems;
	private final EventRepository events;
	private final RemoteUserService users;
	private final RemoteServerConfigurationService configuration;
	private final RemoteServerConsolidationService consolidation;
	private final RemoteMailService mail;
	private final TaskExecutor executor;
	/**
	 * Guards runConsolidatedReport so at most one consolidation runs at a time, across caller and
	 * executor threads.
	 */
	private final AtomicBoolean consolidating = new AtomicBoolean();
	/**
	 * Replaced whole by each refresh; volatile so a reader on another thread sees the newest
	 * object. It stays null until the first refresh.
	 */
	private volatile DashboardStatisticsSummary dashboard;

	/**
	 * Maps user id to the date from the last-successful-backup query, where each row is an id
	 * followed by a date. A repeated id would make toMap throw IllegalStateException.
	 */
	private Map<Integer, Date> lastBackups() {
		return events.findLastDates(EventType.BACKUP, SessionEventReason.SUCCESS).stream().collect(Collectors.toMap(row -> (Integer) row[0],
				row -> (Date) row[1]));
	}

	/**
	 * Does nothing when the recipients setting is empty or unset. Otherwise the item is saved
	 * first, unsent, so mail.send can load it by its generated id.
	 */
	private void mail(String recipientsKey, String subject, String body) {
		String recipients = configuration.getSystemSetting(recipientsKey);
		if (StringUtils.hasText(recipients)) {
			mail.send(mailItems.save(new MailItem(null, recipients, subject, body, false)).getId());
		}
	}

	/**
	 * One row per report type, holding its name, schedule and recipients; feedback has no schedule
	 * setting.
	 */
	public Collection retrieveReportsDefinitions() {
		return List.of(new String[] {"BUSINESS", configuration.getSystemSetting(BUSINESS_REPORT_SCHEDULE),
				configuration.getSystemSetting(BUSINESS_REPORT_RECIPIENTS)},
				new String[] {"TECHNICAL", configuration.getSystemSetting(TECHNICAL_REPORT_SCHEDULE),
						configuration.getSystemSetting(TECHNICAL_REPORT_RECIPIENTS)},
				new String[] {"FEEDBACK", null, configuration.getSystemSetting(FEEDBACK_RECIPIENTS)});
	}

	public ConsolidatedReport save(ConsolidatedReport report) {
		return reports.save(report);
	}

	public List<ConsolidatedReport> retrieveConsolidatedReports(ConsolidatedReportQueryParameters consolidatedReportQueryParams) {
		return reports.findByCreatedBetweenOrderByCreated(consolidatedReportQueryParams.getFrom(),
				consolidatedReportQueryParams.getTo());
	}

	public ConsolidatedReport retrieveConsolidatedReport(long id) {
		return reports.findById(id).orElse(null);
	}

	public ConsolidatedReport retrieveLatestConsolidatedReport() {
		return reports.findFirstByOrderByCreatedDescIdDesc();
	}

	/**
	 * Summary of this server alone, which other servers request during consolidation. Backup
	 * events are counted from firstCheckpointDate, and the server name is null when no server
	 * policy exists.
	 */
	public ConsolidatedServerSummary calculateServerSummary(Date firstCheckpointDate) {
		ServerPolicy policy = configuration.getServerPolicy();
		return new ConsolidatedServerSummary(policy == null ? null : policy.getServerName(), users.countUsers(),
				users.countActiveUsers(), users.countTotalUserBytesProtected(null),
				users.countEvents(EventType.BACKUP, null, firstCheckpointDate, null, null), null);
	}

	public void runConsolidatedReport() {
		// A call made while another run is active returns at once, without waiting and without
		// producing a report.
		if (!consolidating.compareAndSet(false, true)) {
			return;
		}
		try {
			// Read before the new report is saved, so its creation date marks the start of the
			// period each server counts.
			ConsolidatedReport latest = retrieveLatestConsolidatedReport();
			ConsolidatedReport report = new ConsolidatedReport();
			report.setCreated(new Date());
			for (Server server : consolidation.retrieveActiveServers()) {
				ConsolidatedServerSummary summary = new ConsolidatedServerSummary();
				try {
					HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
					// Builds a remote proxy from the server's host and port and asks that server
					// for its own summary since the previous report, passing null when there is
					// none.
					factory.setServiceUrl("http://" + server.getHost() + ":" + server.getPort() + "/RemoteReportingService");
					factory.setServiceInterface(RemoteReportingService.class);
					factory.afterPropertiesSet();
					summary = ((RemoteReportingService) factory.getObject()).calculateServerSummary(
							latest == null ? null : latest.getCreated());
				} catch (RuntimeException e) {
					summary.setError(e.getMessage());
				}
				summary.setServerName(server.getServerName());
				report.getSummaries().add(summary);
			}
			reports.save(report);
		} finally {
			consolidating.set(false);
		}
	}

	/**
	 * True runs on the caller's thread; false hands the run to the task executor and returns at
	 * once.
	 */
	public void runConsolidatedReport(boolean now) {
		if (now) {
			runConsolidatedReport();
		} else {
			executor.execute(this::runConsolidatedReport);
		}
	}

	public boolean isConsolidatedReportRunning() {
		return consolidating.get();
	}

	public ConsolidatedReportSchedule retrieveConsolidatedReportSchedule() {
		ConsolidatedReportSchedule schedule = configuration.getServerReportingScheduleSummary().getConsolidatedReportSchedule();
		// The run is due when its next run time is not after now. A due run starts in the
		// background, and the next run moves to now plus the interval, for example 7 days adds
		// 604800000 ms. The schedule is then saved so later reads do not start it again.
		if (schedule != null && !schedule.getNextRun().after(new Date())) {
			runConsolidatedReport(false);
			schedule.setNextRun(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(schedule.getIntervalDays())));
			configuration.saveConsolidatedReportSchedule(schedule);
		}
		return schedule;
	}

	public void refreshDashboardStatisticsNow() {
		dashboard = new DashboardStatisticsSummary(new Date(), users.countUsers(), users.countActiveUsers(),
				users.countTotalUserBytesProtected(null),
				users.countEvents(EventType.BACKUP, new SessionEventReason[] {SessionEventReason.SUCCESS}, null),
				users.countEvents(EventType.BACKUP, FAILED, null));
	}

	public void refreshDashboardStatisticsInBackground() {
		executor.execute(this::refreshDashboardStatisticsNow);
	}

	public DashboardStatisticsSummary getDashboardStatisticsSummary() {
		return dashboard;
	}

	/**
	 * Protected users are those whose id has a successful backup date; total bytes come from the
	 * user service.
	 */
	public DataProtectionSummary getDataProtectionSummary() {
		Map<Integer, Date> last = lastBackups();
		List<User> all = users.listUsers();
		return new DataProtectionSummary(all.size(), all.stream().filter(user -> last.containsKey(user.getId())).count(),
				users.countTotalUserBytesProtected(null));
	}

	/**
	 * Buckets each user's last successful backup: none is unprotected, older than 24 hours before
	 * now is at risk, and anything else is protected. A backup 30 hours old counts as at risk.
	 */
	public ServerProtectionSummary getServerProtectionSummary() {
		ServerProtectionSummary summary = new ServerProtectionSummary(0, 0, 0);
		Date dayAgo = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
		getServerProtectionDetails().getLastBackups().values().forEach(date -> {
			if (date == null) {
				summary.setUnprotectedCount(summary.getUnprotectedCount() + 1);
			} else if (date.before(dayAgo)) {
				summary.setAtRiskCount(summary.getAtRiskCount() + 1);
			} else {
				summary.setProtectedCount(summary.getProtectedCount() + 1);
			}
		});
		return summary;
	}

	public ServerProtectionDetails getServerProtectionDetails() {
		Map<Integer, Date> last = lastBackups();
		Map<String, Date> details = new HashMap<>();
		// Keyed by user name, so users sharing a name collapse into one entry; a user with no
		// backup maps to null.
		users.listUsers().forEach(user -> details.put(user.getUsername(), last.get(user.getId())));
		return new ServerProtectionDetails(details);
	}

	public void sendScheduledTechnicalReport() {
		sendSnapshotTechnicalReport();
	}

	public void sendScheduledBusinessReport() {
		sendSnapshotBusinessReport();
	}

	public void sendScheduledFeedbackReport() {
		mail(FEEDBACK_RECIPIENTS, "Feedback report", "Users: " + users.countUsers() + "\nUsers per agent version: "
				+ users.retrieveAgentVersionPerUserCountSummary());
	}

	public void sendScheduledConsolidatedEmailReport() {
		sendSnapshotConsolidatedReport();
	}

	public void sendSnapshotTechnicalReport() {
		// Free space is the usable bytes on the partition holding the containers directory; File
		// reports 0 when the path names none. Failed sessions count events of any type that have a
		// failure reason.
		mail(TECHNICAL_REPORT_RECIPIENTS, "Technical report", "Server blocked: " + SharedSwitches.SERVER_BLOCKED.isOn()
				+ "\nFree space for containers: " + new File(configuration.getContainersDataDirectory()).getUsableSpace()
				+ " bytes\nFailed sessions: " + users.countEvents(null, FAILED, null));
	}

	public void sendSnapshotBusinessReport() {
		mail(BUSINESS_REPORT_RECIPIENTS, "Business report", getServerProtectionSummary() + "\n" + getDataProtectionSummary());
	}

	public void sendSnapshotConsolidatedReport() {
		// Consolidates synchronously first so the mail carries a fresh report. If a run is already
		// active, the previous latest report is sent instead.
		runConsolidatedReport();
		mail(BUSINESS_REPORT_RECIPIENTS, "Consolidated report", String.valueOf(retrieveLatestConsolidatedReport()));
	}

	/**
	 * Builds a one-off mail configuration from the arguments and bypasses the stored settings and
	 * the mail queue. A null SSL flag counts as false, and a non-numeric port throws
	 * NumberFormatException.
	 */
	public void sendTestMail(String server, String port, String mailUserName, String mailPassword, String from, String to,
			String subject, Boolean smtpSSL) {
		RemoteMailServiceImpl.sender(new MailConfigurationDTO(server, Integer.parseInt(port), mailUserName, mailPassword,
				from, Boolean.TRUE.equals(smtpSSL), null, null)).send(RemoteMailServiceImpl.message(from, to, subject,
				"A test mail from the continuity server"));
	}
}
