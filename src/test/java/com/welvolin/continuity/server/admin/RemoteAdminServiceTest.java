package com.welvolin.continuity.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.domain.event.EventType;
import com.welvolin.continuity.core.exceptions.stdexceptions.SecureServerNotRunningException;
import com.welvolin.continuity.core.net.shared.SharedSwitches;
import com.welvolin.continuity.server.RemoteServiceTest;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import com.welvolin.continuity.server.dbbackup.BackupDerbyDatabaseException;
import com.welvolin.continuity.server.event.RemoteEventService;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;

class RemoteAdminServiceTest extends RemoteServiceTest {

	private RemoteAdminService admin() {
		return remote(RemoteAdminService.class);
	}

	@Test
	void sessionSummaryCountsCallsWhileCountersAreOn() {
		remote(RemoteEventService.class).getLatestEvent(1, EventType.BACKUP);
		assertTrue(admin().getServerSessionSummary().getCounters().get("RemoteEventService.getLatestEvent") >= 1);
		SharedSwitches.COUNTERS.set(false);
		try {
			assertNull(admin().getServerSessionSummary());
		} finally {
			SharedSwitches.COUNTERS.set(true);
		}
	}

	@Test
	void diagnostics() throws Exception {
		File agentLog = new File("target/test-home/logs/agents/7/agent.log");
		agentLog.getParentFile().mkdirs();
		Files.writeString(agentLog.toPath(), "agent");
		try (ZipFile zip = new ZipFile(admin().retrieveAgentLogs(null, new Integer[] {7})[0])) {
			assertTrue(zip.getEntry("7/agent.log") != null);
		}
		try (ZipFile zip = new ZipFile(admin().retrieveServerLogs(600_000)[0])) {
			assertTrue(zip.getEntry("logs/server.log") != null);
		}
	}

	@Test
	void storage() {
		remote(RemoteServerConfigurationService.class).saveSystemSetting("server.reserved.disk.space", "5000000000");
		assertEquals(5_000_000_000L, admin().getServerReservedDiskSpace());
		assertTrue(admin().isSamePartitionForContainersAndDatabase());
		assertEquals(admin().getContainersDataDirectory().getTotalSpace(), admin().getStorageSummary().getContainersDataTotalSpace());
	}

	@Test
	void blockedServerRefusesAllButAdministration() {
		admin().blockServerSessions();
		try {
			assertTrue(admin().isServerBlocked());
			assertThrows(IllegalStateException.class, () -> remote(RemoteEventService.class).getLatestEvent(1, EventType.BACKUP));
		} finally {
			admin().unblockServerSessions();
		}
		assertFalse(admin().isServerBlocked());
		assertEquals(port, admin().getUnsecurePort());
		assertThrows(SecureServerNotRunningException.class, () -> admin().getSecurePort());
	}

	@Test
	void hotCopyNeedsABlockedServerAndMakesADatabaseDerbyOpens() throws Exception {
		assertTrue(assertThrows(BackupDerbyDatabaseException.class, () -> admin().runServerDatabasesHotCopy())
				.isServerNotBlockedError());
		admin().scheduleServerDatabasesHotCopy();
		Thread.sleep(3000);
		assertFalse(admin().isServerBlocked());
		try (Connection copy = DriverManager.getConnection("jdbc:derby:target/test-home/backup/database")) {
			assertTrue(copy.createStatement().executeQuery("SELECT COUNT(*) FROM SA.USERS").next());
		}
	}

	@Test
	void reclaimDeletesFoldersOfGoneAndClearedUsers() throws Exception {
		RemoteUserService users = remote(RemoteUserService.class);
		User user = new User();
		user.setUsername("reclaimed-" + System.nanoTime());
		user = users.save(user);
		File folder = new File("target/test-home/containers/" + user.getId());
		File gone = new File("target/test-home/containers/gone");
		folder.mkdirs();
		gone.mkdirs();
		users.requestUserAccountClearing(user.getId());

		admin().runReclaimDiskspace();
		assertFalse(folder.exists() || gone.exists());
		assertTrue(users.retrieveUserAccountInfo(user.getId()).isCleared());
	}
}
