/*
 * Integration tests that start the whole server on a random port and call its remote services
 * through HTTP invoker proxies, as a client would. connect builds fresh proxies before each test.
 * Users and names are made unique with System.nanoTime, so tests can share server state under
 * target/test-home without colliding. A GreenMail SMTP server, registered as a JUnit extension,
 * receives the server's mail once configureMail points the server at it.
 */
package com.welvolin.continuity.server;

import static com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus.*;
import static com.welvolin.continuity.core.domain.event.SessionEventReason.*;
import static com.welvolin.continuity.core.offlinebackup.OfflineBackupMonitoringState.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.welvolin.continuity.common.util.net.InvalidIPAddressException;
import com.welvolin.continuity.core.domain.*;
import com.welvolin.continuity.core.domain.deployment.*;
import com.welvolin.continuity.core.domain.event.*;
import com.welvolin.continuity.core.domain.policy.*;
import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.core.exceptions.stdexceptions.*;
import com.welvolin.continuity.core.offlinebackup.OfflineBackupMonitoringStateDTO;
import com.welvolin.continuity.core.user.MultiUserEditFields;
import com.welvolin.continuity.server.admin.RemoteAdminService;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import com.welvolin.continuity.server.consolidation.RemoteServerConsolidationService;
import com.welvolin.continuity.server.dbbackup.BackupDerbyDatabaseException;
import com.welvolin.continuity.server.deployment.RemoteDeploymentService;
import com.welvolin.continuity.server.event.RemoteEventService;
import com.welvolin.continuity.server.license.RemoteLicenseService;
import com.welvolin.continuity.server.offlinebackup.*;
import com.welvolin.continuity.server.policy.RemotePolicyService;
import com.welvolin.continuity.server.reporting.*;
import com.welvolin.continuity.server.security.RemoteSecurityService;
import com.welvolin.continuity.server.update.*;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.nio.file.*;
import java.sql.DriverManager;
import java.util.*;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * Points continuity.home at a test folder that the certificate, container and update tests also
 * read and write directly, and turns on the continuity.counters property the counter test relies
 * on.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = {"continuity.home=target/test-home", "continuity.counters=true"})
class ContinuityServerTest {

	// Static extension whose received messages the mail tests count.
	@RegisterExtension
	static final GreenMailExtension SMTP = new GreenMailExtension(ServerSetupTest.SMTP);

	@LocalServerPort
	private int port;
	// Injected straight from the server context, so mail items can be created and checked without
	// a remote call.
	@Autowired
	private MailItemRepository mailItems;
	private RemoteUserService users;
	private RemoteEventService events;
	private RemoteServerConfigurationService configuration;
	private RemoteReportingService reporting;
	private RemoteAdminService admin;

	// Each service is exposed under its interface's simple name, such as /RemoteUserService.
	// afterPropertiesSet must run before getObject to build the proxy. Arguments and results
	// travel serialized, so the client only ever holds copies.
	private <T> T remote(Class<T> service) {
		HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
		factory.setServiceUrl("http://localhost:" + port + "/" + service.getSimpleName());
		factory.setServiceInterface(service);
		factory.afterPropertiesSet();
		return service.cast(factory.getObject());
	}

	@BeforeEach
	void connect() {
		users = remote(RemoteUserService.class);
		events = remote(RemoteEventService.class);
		configuration = remote(RemoteServerConfigurationService.class);
		reporting = remote(RemoteReportingService.class);
		admin = remote(RemoteAdminService.class);
	}

	// Nanosecond time keeps usernames unique across tests; the pairing id reuses it so wipe and
	// account tests can find the user by pairing id.
	private User newUser() {
		User user = new User();
		user.setUsername("user-" + System.nanoTime());
		user.setPairingId(user.getUsername());
		return users.save(user);
	}

	// The time is epoch milliseconds, so small values give ordered, easily compared dates.
	private static Event backup(int userId, SessionEventReason reason, long time) {
		Event event = new Event();
		event.setAgentId(userId);
		event.setType(EventType.BACKUP);
		event.setReason(reason);
		event.setDate(new Date(time));
		return event;
	}

	// Sends server mail to the local GreenMail port.
	private void configureMail() {
		configuration.saveMailConfiguration(new MailConfigurationDTO("127.0.0.1", ServerSetupTest.SMTP.getPort(), null,
				null, "server@example.com", false, "boss@example.com", "it@example.com"));
	}

	private static Server server(String host, int port) {
		Server server = new Server();
		server.setServerName("server-" + System.nanoTime());
		server.setHost(host);
		server.setPort(port);
		return server;
	}

	// Only the include path varies, so stored policies can be compared by their bytes.
	private static byte[] policy(String include) {
		return ("<policy><backupSchedule>0 0 1 * * ?</backupSchedule><include>" + include + "</include></policy>").getBytes();
	}

	@Test
	void groupsUsersAndRoles() throws Exception {
		Group group = new Group();
		group.setName("group-" + System.nanoTime());
		group.setActive(false);
		User user = newUser();
		user.setGroup(users.save(group));
		users.save(user);
		// The group was saved inactive, so it must be missing from the active list.
		assertFalse(users.retrieveActiveGroups().contains(user.getGroup()));
		users.grant(user, Role.REPORTER);
		users.grant(user, Role.MANAGER);
		// After granting two roles and revoking one by name, only MANAGER remains.
		users.revoke(user, "REPORTER");
		assertArrayEquals(new String[] {"MANAGER"}, users.retrieveRoles(user.getUsername()));
		// Removing the group detaches the user instead of failing on its reference.
		users.remove(user.getGroup());
		assertNull(users.retrieveUser(user.getId()).getGroup());
	}

	@Test
	void ldapServersActiveDirectoryUsersAndAdministratorSignIn() throws Exception {
		RemoteSecurityService security = remote(RemoteSecurityService.class);
		LDAPServer ldap = new LDAPServer();
		ldap.setHost("ldap-" + System.nanoTime());
		users.save(ldap);
		// The local ldap still has a null id because the remote save returned a copy, so the
		// second save counts as a new server on a taken host.
		assertThrows(LDAPServerNotUniqueException.class, () -> users.save(ldap));
		String name = security.installActiveDirectoryUser("CORP\\" + ldap.getHost(), ldap.getHost());
		User administrator = security.getUser(name);
		administrator.setPassword("right");
		users.saveAdministrator(administrator);
		// The password is encoded on save, so the plain value right must authenticate and a wrong
		// one must throw SecurityException.
		security.authenticateAdministrator(name, "right");
		assertThrows(SecurityException.class, () -> security.authenticateAdministrator(name, "wrong"));
	}

	@Test
	void eventsCountsAndBandwidthSavings() {
		int id = newUser().getId();
		// Backups at 1000 and 2000 succeed and the one at 3000 fails; they are queued singly and
		// as a list.
		Event failed = backup(id, FAILURE, 3000);
		failed.setBytesProcessed(100);
		failed.setBytesTransferred(10);
		events.queue(backup(id, SUCCESS, 1000));
		events.queue(List.of(failed, backup(id, SUCCESS, 2000)));
		// The failed event at 3000 is still the latest backup.
		assertEquals(new Date(3000), events.getLatestEvent(id, EventType.BACKUP).getDate());
		assertNull(events.getLatestEvent(id, EventType.RESTORE));
		// The range is inclusive, so 1500 to 3000 holds the events at 2000 and 3000.
		assertEquals(2, users.retrieveEvents(id, new Date(1500), new Date(3000)).size());
		// Only the two SUCCESS events match.
		assertEquals(2, users.countEvents(EventType.BACKUP, new SessionEventReason[] {SUCCESS}, List.of(id)));
		// Only the failed event has byte counts set: 100 processed minus 10 transferred saves 90.
		assertEquals(90, users.countTotalBandwidthSavingsForPeriod(null, null, List.of(id)).getBytesSaved());
	}

	@Test
	void accountsClearingAndCertificates() throws Exception {
		User user = newUser();
		// 1000 minus 50 leaves 950 bytes protected.
		users.updateAccountUsed(user.getId(), 1000);
		users.adjustAccountUsed(user.getId(), -50);
		assertEquals(950, users.countTotalUserBytesProtected(List.of(user.getId())));
		users.clear(user);
		assertTrue(users.retrieveUserAccountInfo(user.getPairingId()).isClearingRequested());
		users.markUserAccountCleared(user.getId());
		assertEquals(0, users.getAccountUsed(user.getId()));
		users.resetUserAccountClearing(user.getId());
		assertFalse(users.retrieveUserAccountInfo(user.getId()).isCleared());
		// The two archives become 00000000.cer and 00000001.cer, so the latest is the two-byte
		// one.
		users.grant(user, new byte[] {1});
		users.grant(user, new byte[] {2, 2});
		assertEquals(2, users.retrieveLatestEFSEncryptionCertificateArchive(user.getId()).length());
	}

	@Test
	void pairingAndAgentMetaData() throws Exception {
		User user = newUser();
		int id = user.getId();
		// A version unique to this user makes its per-version count exactly 1.
		String version = "9." + id;
		users.establishPairing(user.getUsername(), "pair-" + id, new AgentMetaData(version, "b1", "pc1"), null);
		users.updateUserAgentVersionAndBuildId(id, version, "b2");
		users.updateUserComputerName(id, "pc2");
		assertEquals("pair-" + id, users.getUserPairingId(id));
		// The later updates replace build id and computer name but keep the version.
		assertEquals(new AgentMetaData(version, "b2", "pc2"), users.getUserHostProperties(id).getAgentMetaData());
		assertEquals(1, users.retrieveAgentVersionPerUserCountSummary().get(version));
	}

	@Test
	void bulkEdit() {
		MultiUserEditFields size = new MultiUserEditFields();
		size.setUserId(newUser().getId());
		size.setAccountSize(77L);
		MultiUserEditFields unknown = new MultiUserEditFields();
		unknown.setUserId(-1);
		// Only the entry with id -1 fails, so it is the single error while the size edit still
		// applies.
		assertEquals(-1, users.editUsers(List.of(size, unknown)).get(0).getUserId());
		assertEquals(77, users.getAccountSize(size.getUserId()));
	}

	@Test
	void secureWipeAndRevoke() {
		User user = newUser();
		String pairing = user.getPairingId();
		users.requestWipe(user);
		// Completing needs WIPE_ACKNOWLEDGED, but straight after the request the state is
		// WIPE_REQUESTED.
		assertThrows(IllegalStateException.class, () -> users.completeWipe(pairing, "WIPE_REQUESTED"));
		users.acknowledgeWipe(pairing, "WIPE_REQUESTED");
		users.completeWipe(pairing, "WIPE_ACKNOWLEDGED");
		assertEquals(SecureWipeStatus.WIPE_COMPLETED, users.getUserWipeStatus(user.getId()));
		users.requestRevoke(user);
		// SHREDDED names no status, so the status check rejects it before the state is looked at.
		assertThrows(IllegalArgumentException.class, () -> users.acknowledgeRevoke(pairing, "SHREDDED"));
		users.cancelRequest(user);
		// After cancelling, the status is NONE, so no revoke is pending.
		assertFalse(users.shouldRevoke(pairing, "NONE"));
	}

	@Test
	void serverPolicySettingsSummaryAndUUID() {
		ServerPolicy policy = new ServerPolicy();
		policy.setServerName("backup-1");
		configuration.importServerPolicy(policy);
		configuration.saveSystemSetting("test.b", "22");
		// The stored string is read back as an integer.
		assertEquals(22, configuration.getSystemSettingAsInteger("test.b"));
		assertEquals("backup-1", configuration.getServerSummary().getServerName());
		configuration.verifyServerUUID(configuration.getServerUUID());
		// Any UUID other than the server's own is rejected.
		assertThrows(IllegalStateException.class, () -> configuration.verifyServerUUID("other"));
	}

	@Test
	void reportSchedulesAndMailConfiguration() {
		// Both a plain phrase and a cron expression with a year field are expected to be rejected.
		assertThrows(IllegalArgumentException.class, () -> configuration.rescheduleTechnicalReport("every monday"));
		assertThrows(IllegalArgumentException.class, () -> configuration.rescheduleTechnicalReport("0 0 0 1 1 ? 2020"));
		// An empty mail configuration comes back with three messages.
		assertEquals(3, configuration.saveMailConfiguration(new MailConfigurationDTO()).getMessages().size());
	}

	@Test
	void consolidationAndConsolidatedReport() {
		RemoteServerConsolidationService consolidation = remote(RemoteServerConsolidationService.class);
		ServerGroup group = new ServerGroup();
		group.setServerGroupName("group-" + System.nanoTime());
		Server server = server("localhost", 1);
		server.setActive(false);
		// The server is saved inactive in a new group; deleting the group must leave it ungrouped
		// rather than deleted.
		server.setGroup(consolidation.saveServerGroups(List.of(group)).get(0));
		server = consolidation.save(server);
		assertFalse(consolidation.retrieveActiveServers().contains(server));
		consolidation.deleteServerGroups(List.of(server.getGroup()));
		assertNull(consolidation.retrieveServer(server.getId()).getGroup());
		// dead points at port 1 on loopback, while the other server points back at this test
		// server's own port.
		Server dead = server("127.0.0.1", 1);
		consolidation.saveServers(List.of(dead, server("localhost", port)));
		reporting.sendSnapshotConsolidatedReport();
		var summaries = reporting.retrieveLatestConsolidatedReport().getSummaries();
		assertEquals(2, summaries.size());
		for (var summary : summaries) {
			// Exactly the dead server's summary carries an error.
			assertEquals(summary.getServerName().equals(dead.getServerName()), summary.getError() != null);
		}
	}

	@Test
	void dashboardAndProtectionSummaries() {
		User saved = newUser();
		User failed = newUser();
		// saved has a successful backup at 1000; failed has only a failure.
		events.queue(List.of(backup(saved.getId(), SUCCESS, 1000),
				backup(failed.getId(), FAILURE, 2000)));
		reporting.refreshDashboardStatisticsNow();
		assertEquals(users.countUsers(), reporting.getDashboardStatisticsSummary().getUserCount());
		var last = reporting.getServerProtectionDetails().getLastBackups();
		assertEquals(new Date(1000), last.get(saved.getUsername()));
		// A user whose only backup failed has no last-backup entry.
		assertNull(last.get(failed.getUsername()));
	}

	@Test
	void mailItemsReportsAndTestMail() {
		configureMail();
		// Saved unsent, then sent by id through the remote mail service, which must flag it as
		// sent.
		int id = mailItems.save(new MailItem(null, "a@example.com, b@example.com", "Report", "All is well", false)).getId();
		remote(RemoteMailService.class).send(id);
		assertTrue(mailItems.findById(id).get().isSent());
		reporting.sendSnapshotTechnicalReport();
		reporting.sendTestMail("127.0.0.1", String.valueOf(ServerSetupTest.SMTP.getPort()), null, null,
				"server@example.com", "tester@example.com", "Test", false);
		// The mail item, the technical report and the test mail together are expected to make four
		// received messages.
		assertEquals(4, SMTP.getReceivedMessages().length);
		// A per-second business schedule makes reports arrive within the 10 s wait, lifting the
		// total to at least five; the weekly schedule is then restored and read back.
		configuration.rescheduleBusinessReport("* * * * * ?");
		assertTrue(SMTP.waitForIncomingEmail(10_000, 5));
		configuration.rescheduleBusinessReport("0 0 6 ? * MON");
		assertEquals("0 0 6 ? * MON", configuration.getServerReportingScheduleSummary().getBusinessReportSchedule());
	}

	@Test
	void countersLogsTroubleshootInfoAndStorage() throws Exception {
		// One remote call so that this method's counter is at least 1.
		events.getLatestEvent(1, EventType.BACKUP);
		assertTrue(admin.getServerSessionSummary().getCounters().get("RemoteEventService.getLatestEvent") >= 1);
		// The first returned log archive must be a zip holding the server log.
		try (ZipFile zip = new ZipFile(admin.retrieveServerLogs(600_000)[0])) {
			assertNotNull(zip.getEntry("logs/server.log"));
		}
		assertNotNull(admin.getTroubleShootInfo().getJavaVersion());
		// Reserved disk space is read from this system setting.
		configuration.saveSystemSetting("server.reserved.disk.space", "5");
		assertEquals(5, admin.getServerReservedDiskSpace());
		String username = newUser().getUsername();
		// A fresh user shows 0 bytes used in the storage summary.
		assertEquals(0L, admin.getStorageSummary().getBytesUsedPerUser().get(username));
	}

	@Test
	void blockingAndPorts() {
		// While sessions are blocked, remote calls fail with IllegalStateException; unblocking
		// must follow, or later calls in this shared server would fail too.
		admin.blockServerSessions();
		assertThrows(IllegalStateException.class, () -> users.countUsers());
		admin.unblockServerSessions();
		// The plain HTTP port is the random test port, and no secure server runs.
		assertEquals(port, admin.getUnsecurePort());
		assertThrows(SecureServerNotRunningException.class, () -> admin.getSecurePort());
	}

	@Test
	void hotCopyAndReclaim() throws Exception {
		// A direct hot copy is refused because sessions are not blocked. The scheduled one runs on
		// its own, and after the 3 s wait its copy must open as a Derby database.
		assertTrue(assertThrows(BackupDerbyDatabaseException.class, () -> admin.runServerDatabasesHotCopy())
				.isServerNotBlockedError());
		admin.scheduleServerDatabasesHotCopy();
		Thread.sleep(3000);
		DriverManager.getConnection("jdbc:derby:target/test-home/backup/database").close();
		User user = newUser();
		File folder = new File("target/test-home/containers/" + user.getId());
		// gone matches no user id. Reclaim must remove it and the folder of the user flagged for
		// clearing, then mark that user cleared.
		File gone = new File("target/test-home/containers/gone");
		folder.mkdirs();
		gone.mkdirs();
		users.requestUserAccountClearing(user.getId());
		admin.runReclaimDiskspace();
		assertFalse(folder.exists() || gone.exists());
		assertTrue(users.retrieveUserAccountInfo(user.getId()).isCleared());
	}

	@Test
	void policies() throws Exception {
		RemotePolicyService policies = remote(RemotePolicyService.class);
		// Stores two policies, the second through the first's key, and reads the first's content
		// back by its policy id.
		PolicyKey first = policies.storePolicy(new PolicyKey(0, "first", 0), policy("/a"), 1);
		PolicyKey second = policies.storePolicy(first, policy("/b"), 1);
		assertArrayEquals(policy("/a"), policies.findPolicy(first.getPolicyId(), 1));
		// Content that is not a policy element is rejected.
		assertThrows(IllegalArgumentException.class, () -> policies.storePolicy(second, "<nopolicy/>".getBytes(), 1));
		policies.storePolicySchema(new PolicySchemaKey(0), policies.findPolicySchemaByVersion("1"));
		PolicyKey old = policies.storePolicy(new PolicyKey(0, "old", 0), policy("/old"), 0);
		assertFalse(policies.findPolicies().contains(old));

		User user = newUser();
		// Before association the user gets the default policy, and after it second's content.
		assertArrayEquals(policies.getDefaultPolicy(1), policies.findPolicyByUserName(user.getUsername(), 1));
		policies.associatePolicyToUser(second.getPolicyId(), user.getId());
		assertArrayEquals(policy("/b"), policies.findPolicyByUserName(user.getUsername(), 1));

		int before = policies.findPolicies().size();
		// Import appends, so the imported policy sits at the former list size.
		policies.importPolicies(policies.exportPolicies(List.of(first.getPolicyId())),
				new String[] {"2020-01-02T03:04:05Z"}, new String[] {"2021-01-02T03:04:05Z"});
		PolicyKey imported = List.copyOf(policies.findPolicies()).get(before);
		assertArrayEquals(policy("/b"), policies.findPolicy(imported.getPolicyId(), 1));
	}

	@Test
	void licence() {
		RemoteLicenseService licenses = remote(RemoteLicenseService.class);
		// An empty licence element is rejected, and validation fails while no licence is imported.
		assertThrows(IllegalArgumentException.class, () -> licenses.importLicense("<license/>".getBytes()));
		assertThrows(IllegalStateException.class, () -> licenses.validateLicense());
		byte[] expired = "<license><licensee>ACME</licensee><seats>5</seats><expiry>2020-01-31</expiry></license>".getBytes();
		// The licence imports and exports byte for byte, yet validation still fails.
		licenses.importLicense(expired);
		assertArrayEquals(expired, licenses.exportLicense());
		assertEquals(5, licenses.retrieveLicense().getSeats());
		assertThrows(IllegalStateException.class, () -> licenses.validateLicense());
		licenses.clearLicense();
		assertNull(licenses.retrieveLicense());
	}

	@Test
	void updates() throws Exception {
		RemoteUpdateService updates = remote(RemoteUpdateService.class);
		// Seeds the update list with one inactive entry; activation must flip it, compared through
		// Lombok equality on Update.
		Files.writeString(Path.of("target/test-home/updates/updates.ini"), "[agent]\nname=agent\nversion=2.1\nactive=false\n");
		updates.activateUpdate("agent", "2.1");
		assertEquals(List.of(new Update("agent", "2.1", true)), updates.listUpdates());
		// Activating a version not in the list is rejected.
		assertThrows(IllegalArgumentException.class, () -> updates.activateUpdate("agent", "9"));
	}

	@Test
	void deployment() throws Exception {
		RemoteDeploymentService deployment = remote(RemoteDeploymentService.class);
		ServerPolicy policy = new ServerPolicy();
		policy.setWebPackageSources(List.of(new WebPackageSource("http://127.0.0.1/agent.msi")));
		configuration.importServerPolicy(policy);
		DeploymentTaskDTO task = new DeploymentTaskDTO();
		task.setTargets(List.of("127.0.0.1", "127.0.0.256"));
		assertThrows(InvalidIPAddressException.class, () -> deployment.newDeploymentTask(task));
		task.setTargets(List.of("127.0.0.1"));
		task.setCredentials(new NetworkCredentials("deployer", "secret"));
		task.setPackageSource(policy.getWebPackageSources().get(0));
		deployment.newDeploymentTask(task);
		deployment.updateDeploymentIntervalSetting(new DeploymentInterval(30));
		var model = deployment.getDeploymentModel();
		assertEquals(List.of(30, policy.getWebPackageSources(), task.getCredentials()),
				List.of(model.getInterval().getMinutes(), model.getPackageSources(), model.getCredentials()));
		assertTrue(deployment.getDeploymentToolInformation().isPackageSourceConfigured());
		// Gives the single-target task time to finish; the highest completed id is then the task
		// just created.
		Thread.sleep(1000);
		int id = deployment.getAllCompletedTasks().stream().mapToInt(DeploymentTaskDTO::getId).max().getAsInt();
		assertEquals(1, deployment.getTaskSummary(id).getGreen());
		int clone = deployment.cloneDeploymentTask(id).getId();
		deployment.cancelDeploymentTask(clone);
		assertEquals(ACTIVITY_CANCELLED, deployment.listTaskActivities(clone).get(0).getStatus());
		// Cancelling an already cancelled clone throws.
		assertThrows(IllegalStateException.class, () -> deployment.cancelDeploymentTask(clone));
		deployment.deleteDeploymentTask(clone);
		// Deleting the task removes its activities too.
		assertTrue(deployment.listTaskActivities(clone).isEmpty());
	}

	@Test
	void offlineBackup() throws Exception {
		configureMail();
		var offline = remote(OfflineBackupService.class);
		var monitoring = remote(OfflineBackupMonitoringService.class);
		ServerPolicy policy = new ServerPolicy();
		policy.setWebPackageSources(List.of(new WebPackageSource("http://127.0.0.1/a")));
		configuration.importServerPolicy(policy);
		configuration.saveSystemSetting("test.olb", "1");
		// This export must bring back setting 1 and the package source after both are changed.
		byte[] exported = offline.exportServerConfiguration();
		configuration.importServerPolicy(new ServerPolicy());
		configuration.saveSystemSetting("test.olb", "2");
		offline.importServerConfiguration(exported);
		assertEquals(List.of("1", policy.getWebPackageSources()),
				List.of(configuration.getSystemSetting("test.olb"), configuration.getServerPolicy().getWebPackageSources()));
		// a succeeds and b fails, so the overall state is FAILED with b's message, and one mail is
		// sent.
		monitoring.reportStartEvent("a", null);
		monitoring.reportStartEvent("b", null);
		Path container = Files.writeString(Path.of("target/test-home/containers/c"), "data");
		offline.exportUserContainers("target/olb", "secret");
		Thread.sleep(1000);
		monitoring.reportSuccessEvent("a", null);
		monitoring.reportFailEvent("b", null, "disk full");
		assertEquals(new OfflineBackupMonitoringStateDTO(FAILED, Map.of("a", COMPLETED, "b", FAILED), List.of("b: disk full")),
				remote(OfflineBackupReportingService.class).geOfflineBackupState());
		assertEquals(1, SMTP.getReceivedMessages().length);
		// A wrong password fails validation of the exported containers.
		assertThrows(IllegalStateException.class, () -> offline.validateImport("target/olb", "wrong"));
		// Deleting the container and importing with the right password must restore its content.
		Files.delete(container);
		offline.importUserContainers("target/olb", "secret");
		assertEquals("data", Files.readString(container));
	}
}
