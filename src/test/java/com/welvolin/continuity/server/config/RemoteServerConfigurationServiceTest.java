package com.welvolin.continuity.server.config;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvolin.continuity.core.domain.ADDomain;
import com.welvolin.continuity.core.domain.LDAPServer;
import com.welvolin.continuity.core.domain.ServerPolicy;
import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.core.domain.report.config.SaveMailConfigurationResult;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReportSchedule;
import com.welvolin.continuity.core.prefs.UserPreferences;
import com.welvolin.continuity.server.RemoteServiceTest;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;

class RemoteServerConfigurationServiceTest extends RemoteServiceTest {

	@Autowired
	private Scheduler scheduler;

	private RemoteServerConfigurationService configuration() {
		return remote(RemoteServerConfigurationService.class);
	}

	@Test
	void serverPolicyAndSummary() {
		ServerPolicy policy = new ServerPolicy();
		policy.setServerName("backup-1");
		configuration().importServerPolicy(policy);
		assertEquals("backup-1", configuration().getServerPolicy().getServerName());

		var summary = configuration().getServerSummary();
		assertEquals("backup-1", summary.getServerName());
		assertEquals(port, summary.getPort());
		assertEquals(configuration().getServerUUID(), summary.getServerUUID());
		assertEquals(configuration().getTimeZone(), summary.getTimeZone());
		assertEquals(remote(RemoteUserService.class).countUsers(), summary.getUserCount());
	}

	@Test
	void systemSettings() {
		configuration().saveSystemSetting("test.a", "1");
		configuration().saveSystemSettings(Map.of("test.b", "22", "test.a", "3"));
		assertEquals("3", configuration().getSystemSetting("test.a"));
		assertEquals(22, configuration().getSystemSettingAsInteger("test.b"));
		assertEquals("22", configuration().listSystemSettings().getProperty("test.b"));
	}

	@Test
	void serverUUIDIsVerifiedAgainstTheKeyStore() throws Exception {
		String uuid = configuration().getServerUUID();
		assertDoesNotThrow(() -> configuration().verifyServerUUID(uuid));
		assertThrows(IllegalStateException.class, () -> configuration().verifyServerUUID(UUID.randomUUID().toString()));
		Path keyStore = Path.of("target/test-home/keystore");
		Files.writeString(keyStore, UUID.randomUUID().toString());
		try {
			assertThrows(IllegalStateException.class, () -> configuration().verifyServerUUID(uuid));
		} finally {
			Files.writeString(keyStore, uuid);
		}
	}

	@Test
	void reportSchedules() throws Exception {
		assertThrows(IllegalArgumentException.class, () -> configuration().rescheduleBusinessReport("every monday"));
		configuration().rescheduleBusinessReport("0 0 6 ? * MON");
		configuration().rescheduleTechnicalReport("0 30 7 * * ?");
		assertEquals("0 0 6 ? * MON", ((CronTrigger) scheduler.getTriggersOfJob(
				new JobKey(UserPreferences.BUSINESS_REPORT_SCHEDULE)).get(0)).getCronExpression());
		configuration().saveConsolidatedReportSchedule(new ConsolidatedReportSchedule(new Date(86_400_000L * 30000), 7));

		var summary = configuration().getServerReportingScheduleSummary();
		assertEquals("0 0 6 ? * MON", summary.getBusinessReportSchedule());
		assertEquals("0 30 7 * * ?", summary.getTechnicalReportSchedule());
		assertEquals(7, summary.getConsolidatedReportSchedule().getIntervalDays());
	}

	@Test
	void mailConfiguration() {
		SaveMailConfigurationResult refused = configuration().saveMailConfiguration(new MailConfigurationDTO());
		assertFalse(refused.isSuccess());
		assertEquals(3, refused.getMessages().size());

		MailConfigurationDTO mail = new MailConfigurationDTO("127.0.0.1", 3025, null, null, "server@example.com", false,
				"boss@example.com", "it@example.com");
		assertTrue(configuration().saveMailConfiguration(mail).isSuccess());
		assertEquals(mail, configuration().getMailConfigurationSettings());
		assertTrue(configuration().hasMailSettingsBeenConfigured());
		assertTrue(configuration().reportRecipientsConfigured());
	}

	@Test
	void directoriesAndDomains() throws Exception {
		LDAPServer ldap = new LDAPServer();
		ldap.setHost("dc-" + UUID.randomUUID());
		ldap.setDomain("corp.example");
		remote(RemoteUserService.class).save(ldap);

		assertEquals(new File("target/test-home/database").getAbsolutePath(), configuration().getContainersDatabaseDirectory());
		assertEquals(new File("target/test-home/containers").getAbsolutePath(), configuration().getContainersDataDirectory());
		assertTrue(configuration().getActiveDirectoryDomains().contains(new ADDomain("corp.example")));
		assertTrue(configuration().isServerConnectionAvailable());
	}
}
