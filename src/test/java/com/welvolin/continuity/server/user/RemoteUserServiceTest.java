package com.welvolin.continuity.server.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvolin.continuity.core.domain.AgentExtendedMetaData;
import com.welvolin.continuity.core.domain.AgentMetaData;
import com.welvolin.continuity.core.domain.Group;
import com.welvolin.continuity.core.domain.LDAPServer;
import com.welvolin.continuity.core.domain.Role;
import com.welvolin.continuity.core.domain.SecureWipeStatus;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;
import com.welvolin.continuity.core.domain.event.FileBackupEvent;
import com.welvolin.continuity.core.domain.event.FileRestoreEvent;
import com.welvolin.continuity.core.domain.event.SessionEventReason;
import com.welvolin.continuity.core.exceptions.stdexceptions.LDAPServerNotUniqueException;
import com.welvolin.continuity.core.exceptions.stdexceptions.ServiceException;
import com.welvolin.continuity.core.store.StoredFileTotal;
import com.welvolin.continuity.core.user.MultiUserEditFields;
import com.welvolin.continuity.core.user.UserErrorInfo;
import com.welvolin.continuity.server.RemoteServiceTest;
import com.welvolin.continuity.server.event.RemoteEventService;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class RemoteUserServiceTest extends RemoteServiceTest {

	private RemoteUserService users() {
		return remote(RemoteUserService.class);
	}

	private User newUser() {
		User user = new User();
		user.setUsername("user-" + UUID.randomUUID());
		user.setPairingId(user.getUsername());
		return users().save(user);
	}

	private static <E extends Event> E event(E event, int userId, EventType type, SessionEventReason reason, long time,
			long processed) {
		event.setAgentId(userId);
		event.setType(type);
		event.setReason(reason);
		event.setDate(new Date(time));
		event.setBytesProcessed(processed);
		event.setBytesTransferred(processed / 10);
		return event;
	}

	@Test
	void groups() throws Exception {
		Group group = new Group();
		group.setName("group-" + UUID.randomUUID());
		group.setActive(false);
		group = users().save(group);
		assertEquals(group, users().retrieveGroup(group.getName()));
		assertEquals(group, users().retrieveGroup(new int[] {group.getId()})[0]);
		assertFalse(users().retrieveActiveGroups().contains(group));
		assertThrows(ServiceException.class, () -> users().retrieveGroup("no such group"));

		User member = newUser();
		member.setGroup(group);
		users().save(member);
		users().remove(group);
		assertNull(users().retrieveGroup(group.getId()));
		assertNull(users().retrieveUser(member.getId()).getGroup());
	}

	@Test
	void usersListsAndCounts() {
		User computer = newUser();
		computer.setComputer(true);
		computer.setEnabled(false);
		computer = users().save(computer, "failover.example");
		long active = users().countActiveUsers();

		assertEquals("failover.example", users().retrieveUser(computer.getUsername()).getFailOverServer());
		assertTrue(users().listActiveUsers(true).contains(computer));
		assertFalse(users().listActiveUsers(false).contains(computer));
		assertTrue(users().listDisabledUsers().contains(computer));
		computer.setActive(false);
		users().updateAccountStatus(computer);
		assertFalse(users().getAccountStatus(computer.getId()));
		assertEquals(active - 1, users().countActiveUsers());
		assertEquals(users().countUsers(), users().countActiveUsers() + users().countDeactivatedUsers());

		String installed = users().install("installed-" + computer.getId(), "secret");
		assertFalse(users().retrieveUser(installed).getPassword().contains("secret"));
		users().removeUsers(List.of(computer.getId()));
		assertFalse(users().exists(computer));
	}

	@Test
	void roles() throws Exception {
		User user = newUser();
		long nonAdministrative = users().countNonAdministrativeUsers();
		users().grant(user, Role.REPORTER);
		users().grant(user, Role.MANAGER);
		users().revoke(user, "REPORTER");

		assertEquals(nonAdministrative - 1, users().countNonAdministrativeUsers());
		assertEquals(List.of("MANAGER"), List.of(users().retrieveRoles(user.getUsername())));
		assertTrue(users().retrieveManagers().stream().anyMatch(u -> u.getId().equals(user.getId())));
		assertFalse(users().retrieveReporters().stream().anyMatch(u -> u.getId().equals(user.getId())));
		assertThrows(ServiceException.class, () -> users().revoke(user, "NO_ROLE"));
	}

	@Test
	void ldapServersAreUniqueByHost() throws Exception {
		LDAPServer server = new LDAPServer();
		server.setHost("ldap-" + UUID.randomUUID());
		server = users().save(server);
		LDAPServer clash = new LDAPServer();
		clash.setHost(server.getHost());

		assertThrows(LDAPServerNotUniqueException.class, () -> users().save(clash));
		assertEquals(server.getId(), users().save(server).getId());
		users().delete(server);
		assertFalse(users().retrieveLDAPServers().contains(server));
	}

	@Test
	void eventsOfUsers() {
		int id = newUser().getId();
		int other = newUser().getId();
		FileBackupEvent bad = event(new FileBackupEvent(), id, EventType.BACKUP, SessionEventReason.FAILURE, 3000, 50);
		bad.setBadFileId(7);
		remote(RemoteEventService.class).queue(List.of(
				event(new Event(), id, EventType.BACKUP, SessionEventReason.SUCCESS, 1000, 100),
				event(new Event(), id, EventType.BACKUP, SessionEventReason.SUCCESS, 2000, 200), bad,
				event(new FileRestoreEvent(), id, EventType.RESTORE, SessionEventReason.SUCCESS, 4000, 0),
				event(new Event(), other, EventType.BACKUP, SessionEventReason.CANCELLED, 1500, 10)));

		assertEquals(2, users().retrieveEvents(id, new Date(1500), new Date(3000)).size());
		assertEquals(3, users().retrieveEvents(new int[] {id, other}, new Date(1000), new Date(2000)).size());
		List<Event> last = users().retrieveLastBackups(id, 2);
		assertEquals(List.of(new Date(3000), new Date(2000)), last.stream().map(Event::getDate).toList());
		assertEquals(1, users().retrieveFileBackupEventsByUser(id, 7).size());
		assertEquals(1, users().retrieveFileRestoreEventsByUser(id, last.get(0).getId()).size());
		assertEquals(new Date(4000), users().retrieveLastEvent(id).getDate());

		List<Integer> both = List.of(id, other);
		assertEquals(5, users().countEvents(null, null, null, null, both));
		assertEquals(3, users().countEvents(null, new SessionEventReason[] {SessionEventReason.SUCCESS}, both));
		assertEquals(2, users().countEvents(EventType.BACKUP, null, new Date(1000), new Date(1500), both));
		assertEquals(270, users().countTotalBandwidthSavingsForPeriod(null, new Date(2000), List.of(id)).getBytesSaved());
	}

	@Test
	void accountsAndClearingLifecycle() throws Exception {
		User user = newUser();
		user.setAccountSize(1000);
		users().save(user);
		users().updateAccountUsed(user.getId(), new StoredFileTotal(3, 1000));
		users().adjustAccountUsed(user.getId(), -50);
		assertEquals(950, users().getAccountUsed(user.getId()));
		assertTrue(users().quotaAvailableBelow(0.1).stream().anyMatch(u -> u.getId().equals(user.getId())));
		assertEquals(950, users().countTotalUserBytesProtected(List.of(user.getId())));

		users().clear(user);
		assertTrue(users().retrieveUserAccountInfo(user.getPairingId()).isClearingRequested());
		users().markUserAccountCleared(user.getId());
		assertTrue(users().retrieveUserAccountInfo(user.getId()).isCleared());
		assertEquals(0, users().getAccountUsed(user.getId()));
		users().resetUserAccountClearing(user.getId());
		assertFalse(users().retrieveUserAccountInfo(user.getId()).isCleared());
		assertThrows(ServiceException.class, () -> users().resetUserAccountClearing(-1));
	}

	@Test
	void userAttributesAreRemoved() throws Exception {
		User user = newUser();
		user.setAttributes(Map.of(1, "one", 2, "two", 3, "three"));
		users().save(user);
		users().removeUserAttribute(user.getId(), 1);
		users().removeUserAttribute(user.getId(), new int[] {2, 4});
		assertEquals(Map.of(3, "three"), users().retrieveUser(user.getId()).getAttributes());
		assertThrows(ServiceException.class, () -> users().removeUserAttribute(-1, 3));
	}

	@Test
	void pairingAndAgents() throws Exception {
		User user = newUser();
		String version = "9." + user.getId();
		users().establishPairing(user.getUsername(), "pair-" + user.getId(), new AgentMetaData(version, "b1", "pc1"),
				new AgentExtendedMetaData("Linux", "127.0.0.1"));
		users().updateUserAgentVersionAndBuildId(user.getId(), version, "b2");
		users().updateUserComputerName(user.getId(), "pc2");

		assertEquals("pair-" + user.getId(), users().getUserPairingId(user.getId()));
		assertEquals(new AgentMetaData(version, "b2", "pc2"), users().getUserHostProperties(user.getId()).getAgentMetaData());
		assertEquals("Linux", users().getUserHostProperties(List.of(user.getId())).get(0).getAgentExtendedMetaData()
				.getOperatingSystem());
		assertEquals(1, users().retrieveAgentVersionPerUserCountSummary().get(version));
	}

	@Test
	void bulkEditsApplyWhatTheyCanAndReportTheRest() {
		User user = newUser();
		users().enableDisableUsers(new Integer[] {user.getId()}, false);
		assertFalse(users().retrieveUsers(new Integer[] {user.getId()}).get(0).isEnabled());

		MultiUserEditFields size = new MultiUserEditFields();
		size.setUserId(user.getId());
		size.setAccountSize(77L);
		MultiUserEditFields badGroup = new MultiUserEditFields();
		badGroup.setUserId(user.getId());
		badGroup.setGroupId(-1);
		MultiUserEditFields unknown = new MultiUserEditFields();
		unknown.setUserId(-1);
		List<UserErrorInfo> errors = users().editUsers(List.of(size, badGroup, unknown));

		assertEquals(List.of(user.getId(), -1), errors.stream().map(UserErrorInfo::getUserId).toList());
		assertEquals(77, users().getAccountSize(user.getId()));
	}

	@Test
	void wipeAndRevokeLifecycle() {
		User user = newUser();
		String pairing = user.getPairingId();
		assertEquals(SecureWipeStatus.WIPE_REQUESTED, users().requestWipe(user));
		assertTrue(users().shouldWipe(pairing, "NONE"));
		assertFalse(users().shouldRevoke(pairing, "NONE"));
		assertThrows(IllegalStateException.class, () -> users().completeWipe(pairing, "WIPE_REQUESTED"));
		users().acknowledgeWipe(pairing, "WIPE_REQUESTED");
		users().completeWipe(pairing, "WIPE_ACKNOWLEDGED");
		assertEquals(SecureWipeStatus.WIPE_COMPLETED, users().getUserWipeStatus(user.getId()));

		users().requestRevoke(user);
		assertThrows(IllegalArgumentException.class, () -> users().acknowledgeRevoke(pairing, "SHREDDED"));
		assertTrue(users().shouldRevoke(pairing, "NONE"));
		assertEquals(SecureWipeStatus.NONE, users().cancelRequest(user));
		assertFalse(users().shouldRevoke(pairing, "NONE"));
	}

	@Test
	void certificateArchives() throws Exception {
		User user = newUser();
		assertNull(users().retrieveLatestEFSEncryptionCertificateArchive(user.getId()));
		users().grant(user, new byte[] {1});
		users().grant(user, new byte[] {2, 2});
		assertEquals(2, users().retrieveAllEFSEncryptionCertificateArchives(user.getId()).length);
		assertEquals(2, users().retrieveLatestEFSEncryptionCertificateArchive(user.getId()).length());
	}
}
