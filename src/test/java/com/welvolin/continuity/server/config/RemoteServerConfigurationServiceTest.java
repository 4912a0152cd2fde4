package com.welvolin.continuity.server.config;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvolin.continuity.core.domain.ADDomain;
import com.welvolin.continuity.core.domain.LDAPServer;
import com.welvolin.continuity.core.domain.ServerPolicy;
import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReportSchedule;
import com.welvolin.continuity.server.RemoteServiceTest;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class RemoteServerConfigurationServiceTest extends RemoteServiceTest {

	private RemoteServerConfigurationService configuration() {
		return remote(RemoteServerConfigurationService.class);
	}

	@Test
	void serverPolicyAndSummary() {
		ServerPolicy policy = new ServerPolicy();
		policy.setServerName("backup-1");
		configuration().importServerPolicy(policy);
		assertEquals("backup-1", configuration().getServerPolicy().getServerName());
		assertEquals(port, configuration().getServerSummary().getPort());
	}

	@Test
	void systemSettings() {
		configuration().saveSystemSetting("test.a", "1");
		configuration().saveSystemSettings(Map.of("test.b", "22"));
		assertEquals("1", configuration().getSystemSetting("test.a"));
		assertEquals(22, configuration().getSystemSettingAsInteger("test.b"));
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
	void reportSchedules() {
		assertThrows(IllegalArgumentException.class, () -> configuration().rescheduleBusinessReport("every monday"));
		configuration().rescheduleTechnicalReport("0 30 7 * * ?");
		configuration().saveConsolidatedReportSchedule(new ConsolidatedReportSchedule(new Date(Long.MAX_VALUE / 2), 7));
		var summary = configuration().getServerReportingScheduleSummary();
		assertEquals("0 30 7 * * ?", summary.getTechnicalReportSchedule());
		assertEquals(7, summary.getConsolidatedReportSchedule().getIntervalDays());
	}

	@Test
	void mailConfiguration() {
		assertEquals(3, configuration().saveMailConfiguration(new MailConfigurationDTO()).getMessages().size());
		MailConfigurationDTO mail = new MailConfigurationDTO("127.0.0.1", 3025, null, null, "server@example.com", false,
				"boss@example.com", null);
		assertTrue(configuration().saveMailConfiguration(mail).isSuccess());
		assertEquals(mail, configuration().getMailConfigurationSettings());
		assertTrue(configuration().reportRecipientsConfigured());
	}

	@Test
	void directoriesAndDomains() throws Exception {
		LDAPServer ldap = new LDAPServer();
		ldap.setHost("dc-" + UUID.randomUUID());
		ldap.setDomain("corp.example");
		remote(RemoteUserService.class).save(ldap);
		assertEquals(new File("target/test-home/containers").getAbsolutePath(), configuration().getContainersDataDirectory());
		assertTrue(configuration().getActiveDirectoryDomains().contains(new ADDomain("corp.example")));
	}
}
