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
import com.welvolin.continuity.core.domain.event.SessionEventReason;
import com.welvolin.continuity.core.exceptions.stdexceptions.LDAPServerNotUniqueException;
import com.welvolin.continuity.core.exceptions.stdexceptions.ServiceException;
import com.welvolin.continuity.core.store.StoredFileTotal;
import com.welvolin.continuity.core.user.MultiUserEditFields;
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

	private static <E extends Event> E event(E event, int userId, SessionEventReason reason, long time) {
		event.setAgentId(userId);
		event.setType(EventType.BACKUP);
		event.setReason(reason);
		event.setDate(new Date(time));
		event.setBytesProcessed(100);
		event.setBytesTransferred(10);
		return event;
	}

	@Test
	void groups() throws Exception {
		Group group = new Group();
		group.setName("group-" + UUID.randomUUID());
		group.setActive(false);
		group = users().save(group);
		User member = newUser();
		member.setGroup(group);
		users().save(member);

		assertEquals(group, users().retrieveGroup(group.getName()));
		assertFalse(users().retrieveActiveGroups().contains(group));
		assertThrows(ServiceException.class, () -> users().retrieveGroup("no such group"));
		users().remove(group);
		assertNull(users().retrieveUser(member.getId()).getGroup());
	}

	@Test
	void usersListsAndCounts() {
		User computer = newUser();
		computer.setComputer(true);
		computer.setActive(false);
		computer = users().save(computer, "failover.example");
		assertFalse(users().listActiveUsers(true).contains(computer));
		assertEquals(users().countUsers(), users().countActiveUsers() + users().countDeactivatedUsers());

		String installed = users().install("installed-" + computer.getId(), "secret");
		assertFalse(users().retrieveUser(installed).getPassword().contains("secret"));
		users().removeUsers(List.of(computer.getId()));
		assertFalse(users().exists(computer));
	}

	@Test
	void roles() throws Exception {
		User user = newUser();
		users().grant(user, Role.REPORTER);
		users().grant(user, Role.MANAGER);
		users().revoke(user, "REPORTER");
		assertEquals(List.of("MANAGER"), List.of(users().retrieveRoles(user.getUsername())));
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
		users().delete(server);
		assertFalse(users().retrieveLDAPServers().contains(server));
	}

	@Test
	void eventsOfUsers() {
		int id = newUser().getId();
		int other = newUser().getId();
		remote(RemoteEventService.class).queue(List.of(event(new Event(), id, SessionEventReason.SUCCESS, 1000),
				event(new Event(), id, SessionEventReason.SUCCESS, 2000),
				event(new FileBackupEvent(), id, SessionEventReason.FAILURE, 3000),
				event(new Event(), other, SessionEventReason.CANCELLED, 1500)));

		assertEquals(2, users().retrieveEvents(id, new Date(1500), new Date(3000)).size());
		assertEquals(List.of(new Date(3000), new Date(2000)), users().retrieveLastBackups(id, 2).stream()
				.map(Event::getDate).toList());
		List<Integer> both = List.of(id, other);
		assertEquals(4, users().countEvents(null, null, null, null, both));
		assertEquals(2, users().countEvents(EventType.BACKUP, new SessionEventReason[] {SessionEventReason.SUCCESS}, both));
		assertEquals(180, users().countTotalBandwidthSavingsForPeriod(null, new Date(2000), List.of(id)).getBytesSaved());
	}

	@Test
	void accountsAndClearingLifecycle() throws Exception {
		User user = newUser();
		user.setAccountSize(1000);
		users().save(user);
		users().updateAccountUsed(user.getId(), new StoredFileTotal(3, 1000));
		users().adjustAccountUsed(user.getId(), -50);
		assertEquals(950, users().countTotalUserBytesProtected(List.of(user.getId())));

		users().clear(user);
		assertTrue(users().retrieveUserAccountInfo(user.getPairingId()).isClearingRequested());
		users().markUserAccountCleared(user.getId());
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
		users().removeUserAttribute(user.getId(), new int[] {1, 2});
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

		assertEquals("pair-" + user.getId(), users().getUserPairingId(user.getId()));
		assertEquals("b2", users().getUserHostProperties(user.getId()).getAgentMetaData().getAgentBuildId());
		assertEquals(1, users().retrieveAgentVersionPerUserCountSummary().get(version));
	}

	@Test
	void bulkEditsApplyWhatTheyCanAndReportTheRest() {
		User user = newUser();
		MultiUserEditFields size = new MultiUserEditFields();
		size.setUserId(user.getId());
		size.setAccountSize(77L);
		MultiUserEditFields unknown = new MultiUserEditFields();
		unknown.setUserId(-1);
		assertEquals(-1, users().editUsers(List.of(size, unknown)).get(0).getUserId());
		assertEquals(77, users().getAccountSize(user.getId()));
	}

	@Test
	void wipeAndRevokeLifecycle() {
		User user = newUser();
		String pairing = user.getPairingId();
		assertEquals(SecureWipeStatus.WIPE_REQUESTED, users().requestWipe(user));
		assertTrue(users().shouldWipe(pairing, "NONE"));
		assertThrows(IllegalStateException.class, () -> users().completeWipe(pairing, "WIPE_REQUESTED"));
		users().acknowledgeWipe(pairing, "WIPE_REQUESTED");
		users().completeWipe(pairing, "WIPE_ACKNOWLEDGED");
		assertEquals(SecureWipeStatus.WIPE_COMPLETED, users().getUserWipeStatus(user.getId()));

		users().requestRevoke(user);
		assertThrows(IllegalArgumentException.class, () -> users().acknowledgeRevoke(pairing, "SHREDDED"));
		assertTrue(users().shouldRevoke(pairing, "NONE"));
		users().cancelRequest(user);
		assertFalse(users().shouldRevoke(pairing, "NONE"));
	}

	@Test
	void certificateArchives() throws Exception {
		User user = newUser();
		users().grant(user, new byte[] {1});
		users().grant(user, new byte[] {2, 2});
		assertEquals(2, users().retrieveLatestEFSEncryptionCertificateArchive(user.getId()).length());
	}
}
