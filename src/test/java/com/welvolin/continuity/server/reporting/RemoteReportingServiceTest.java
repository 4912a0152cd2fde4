package com.welvolin.continuity.server.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.welvolin.continuity.core.domain.Server;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;
import com.welvolin.continuity.core.domain.queryparameters.ConsolidatedReportQueryParameters;
import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReportSchedule;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedServerSummary;
import com.welvolin.continuity.server.RemoteServiceTest;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import com.welvolin.continuity.server.consolidation.RemoteServerConsolidationService;
import com.welvolin.continuity.server.event.RemoteEventService;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class RemoteReportingServiceTest extends RemoteServiceTest {

	@RegisterExtension
	static final GreenMailExtension SMTP = new GreenMailExtension(ServerSetupTest.SMTP);

	private RemoteReportingService reporting() {
		return remote(RemoteReportingService.class);
	}

	private RemoteServerConfigurationService configureMail() {
		RemoteServerConfigurationService configuration = remote(RemoteServerConfigurationService.class);
		configuration.saveMailConfiguration(new MailConfigurationDTO("127.0.0.1", ServerSetupTest.SMTP.getPort(), null,
				null, "server@example.com", false, "boss@example.com", "it@example.com"));
		configuration.saveSystemSetting("report.feedback.recipients", "maker@example.com");
		return configuration;
	}

	private User userWithBackupAt(long time) {
		User user = new User();
		user.setUsername("reported-" + System.nanoTime());
		user = remote(RemoteUserService.class).save(user);
		Event backup = new Event();
		backup.setAgentId(user.getId());
		backup.setType(EventType.BACKUP);
		backup.setDate(new Date(time));
		remote(RemoteEventService.class).queue(backup);
		return user;
	}

	private int reportCount() {
		return reporting().retrieveConsolidatedReports(new ConsolidatedReportQueryParameters(new Date(0),
				new Date(System.currentTimeMillis() + 60_000))).size();
	}

	@Test
	void serverSummaryTalliesSinceTheCheckpoint() {
		userWithBackupAt(5000);
		assertEquals(1, reporting().calculateServerSummary(new Date(5000)).getBackupCount()
				- reporting().calculateServerSummary(new Date(5001)).getBackupCount());
	}

	@Test
	void consolidatedReportAsksEveryActiveServerAndReportsThoseThatDoNotAnswer() {
		Server self = new Server();
		self.setServerName("self-" + System.nanoTime());
		self.setHost("localhost");
		self.setPort(port);
		Server dead = new Server();
		dead.setServerName("dead-" + System.nanoTime());
		dead.setHost("127.0.0.1");
		dead.setPort(1);
		remote(RemoteServerConsolidationService.class).saveServers(List.of(dead, self));

		reporting().runConsolidatedReport(true);
		Map<String, ConsolidatedServerSummary> summaries = reporting().retrieveLatestConsolidatedReport().getSummaries()
				.stream().collect(Collectors.toMap(ConsolidatedServerSummary::getServerName, summary -> summary));
		assertEquals(remote(RemoteUserService.class).countUsers(), summaries.get(self.getServerName()).getUserCount());
		assertNotNull(summaries.get(dead.getServerName()).getError());
	}

	@Test
	void aDueConsolidatedScheduleRunsTheReport() throws Exception {
		remote(RemoteServerConfigurationService.class).saveConsolidatedReportSchedule(
				new ConsolidatedReportSchedule(new Date(0), 7));
		int before = reportCount();
		assertTrue(reporting().retrieveConsolidatedReportSchedule().getNextRun().after(new Date()));
		Thread.sleep(2000);
		assertEquals(before + 1, reportCount());
	}

	@Test
	void dashboardAndProtection() {
		User old = userWithBackupAt(1000);
		reporting().refreshDashboardStatisticsNow();
		assertEquals(remote(RemoteUserService.class).countUsers(), reporting().getDashboardStatisticsSummary().getUserCount());
		Map<String, Date> last = reporting().getServerProtectionDetails().getLastBackups();
		assertEquals(new Date(1000), last.get(old.getUsername()));
		assertEquals(last.values().stream().filter(date -> date != null).count(),
				reporting().getDataProtectionSummary().getProtectedUserCount());
	}

	@Test
	void reportsAreMailedToTheirRecipients() throws Exception {
		configureMail();
		reporting().sendSnapshotTechnicalReport();
		reporting().sendScheduledBusinessReport();
		reporting().sendScheduledFeedbackReport();
		reporting().sendSnapshotConsolidatedReport();
		reporting().sendTestMail("127.0.0.1", String.valueOf(ServerSetupTest.SMTP.getPort()), null, null,
				"server@example.com", "tester@example.com", "Test", false);
		assertEquals(5, SMTP.getReceivedMessages().length);
		assertEquals(3, reporting().retrieveReportsDefinitions().size());
	}

	@Test
	void aFiringReportScheduleSendsTheMail() {
		RemoteServerConfigurationService configuration = configureMail();
		configuration.rescheduleBusinessReport("* * * * * ?");
		try {
			assertTrue(SMTP.waitForIncomingEmail(10_000, 1));
		} finally {
			configuration.rescheduleBusinessReport("0 0 6 ? * MON");
		}
	}
}
