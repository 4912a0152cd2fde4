/*
 * Serves user, group, LDAP server and event operations over JPA repositories, and keeps
 * certificate files under the configured home folder. Each public method runs in one transaction.
 * Entities fetched through the user, known and paired helpers are changed in place and written at
 * commit, with no save call. Event queries share one Specification from filter, where each null
 * argument drops its condition. Secure wipe and revoke form a small state machine: request and
 * cancel set a status by user id, while acknowledge and complete, keyed by pairing id, advance it
 * one step from the expected previous status only.
 */
package com.welvolin.continuity.server.user;

import static com.welvolin.continuity.core.domain.SecureWipeStatus.*;

import com.welvolin.continuity.core.domain.AgentExtendedMetaData;
import com.welvolin.continuity.core.domain.AgentMetaData;
import com.welvolin.continuity.core.domain.Group;
import com.welvolin.continuity.core.domain.LDAPServer;
import com.welvolin.continuity.core.domain.Role;
import com.welvolin.continuity.core.domain.SecureWipeStatus;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.domain.UserAccountInfo;
import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;
import com.welvolin.continuity.core.domain.event.FileBackupEvent;
import com.welvolin.continuity.core.domain.event.FileRestoreEvent;
import com.welvolin.continuity.core.domain.event.SessionEventReason;
import com.welvolin.continuity.core.domain.report.config.BandwidthSavingsDTO;
import com.welvolin.continuity.core.exceptions.stdexceptions.LDAPServerNotUniqueException;
import com.welvolin.continuity.core.exceptions.stdexceptions.ServiceException;
import com.welvolin.continuity.core.store.StoredFileTotal;
import com.welvolin.continuity.core.user.MultiUserEditFields;
import com.welvolin.continuity.core.user.UserErrorInfo;
import com.welvolin.continuity.core.user.UserHostProperties;
import com.welvolin.continuity.server.event.EventRepository;
import com.welvolin.continuity.server.security.RemoteSecurityService;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.persistence.criteria.Predicate;
import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class RemoteUserServiceImpl implements RemoteUserService {

	/**
	 * Injected through the Lombok-generated constructor that takes every final field.
	 */
	private final UserRepository users;
	private final GroupRepository groups;
	private final LDAPServerRepository ldapServers;
	private final EventRepository events;
	private final RemoteSecurityService security;
	private final PasswordEncoder passwords;

	/**
	 * Root folder from the continuity.home property; certificate archives go into a certificates
	 * subfolder named by user id.
	 */
	@Value("${continuity.home}")
	private File home;

	/**
	 * ANDs together only the conditions whose arguments are non-null; with every argument null the
	 * empty conjunction matches all events. from and until are both inclusive, so an event dated
	 * exactly at until is included.
	 */
	private static Specification<Event> filter(EventType type, SessionEventReason[] reasons, Date from,
			Date until, Collection<Integer> userIds) {
		return (event, query, builder) -> {
			List<Predicate> predicates = new ArrayList<>();
			if (type != null) {
				predicates.add(builder.equal(event.get("type"), type));
			}
			if (reasons != null) {
				// The cast passes the array as the IN values themselves rather than as one single
				// value.
				predicates.add(event.get("reason").in((Object[]) reasons));
			}
			if (from != null) {
				predicates.add(builder.greaterThanOrEqualTo(event.<Date>get("date"), from));
			}
			if (until != null) {
				predicates.add(builder.lessThanOrEqualTo(event.<Date>get("date"), until));
			}
			if (userIds != null) {
				// Events are tied to users through agentId, so the user ids are matched against
				// that column.
				predicates.add(event.get("agentId").in(userIds));
			}
			return builder.and(predicates.toArray(new Predicate[0]));
		};
	}

	/**
	 * An unknown id ends in NoSuchElementException, so callers need no checked exception.
	 */
	private User user(int id) {
		return users.findById(id).orElseThrow();
	}

	/**
	 * Same lookup as user, but an unknown id is reported as a checked ServiceException carrying
	 * the id.
	 */
	private User known(int id) throws ServiceException {
		return users.findById(id).orElseThrow(() -> new ServiceException("Unknown user " + id));
	}

	/**
	 * No match gives a NullPointerException whose message holds the pairing id.
	 */
	private User paired(String pairingId) {
		return Objects.requireNonNull(users.findByPairingId(pairingId), "Unknown pairing id " + pairingId);
	}

	public Group save(Group group) {
		return groups.save(group);
	}

	public User save(User user) {
		return users.save(user);
	}

	/**
	 * Sets the fail-over server on the argument before saving it.
	 */
	public User save(User user, String failOverServer) {
		user.setFailOverServer(failOverServer);
		return users.save(user);
	}

	/**
	 * A host may belong to one LDAP server only. Saving again under the same id passes, but a
	 * different id on a taken host is rejected. A new server has a null id, so it clashes with any
	 * existing server on its host.
	 */
	public LDAPServer save(LDAPServer ldapServer) throws LDAPServerNotUniqueException {
		LDAPServer same = ldapServers.findByHost(ldapServer.getHost());
		if (same != null && !same.getId().equals(ldapServer.getId())) {
			throw new LDAPServerNotUniqueException("An LDAP server on host " + ldapServer.getHost() + " exists already");
		}
		return ldapServers.save(ldapServer);
	}

	/**
	 * Existence is checked first so that an unknown id surfaces as ServiceException rather than
	 * being left to deleteById.
	 */
	public void delete(LDAPServer ldapServer) throws ServiceException {
		if (!ldapServers.existsById(ldapServer.getId())) {
			throw new ServiceException("Unknown LDAP server " + ldapServer.getId());
		}
		ldapServers.deleteById(ldapServer.getId());
	}

	/**
	 * Finds or creates the user by name and overwrites its password with the encoded form, then
	 * returns the saved username.
	 */
	public String install(String username, String password) {
		User user = Objects.requireNonNullElseGet(users.findByUsername(username), User::new);
		user.setUsername(username);
		user.setPassword(passwords.encode(password));
		return users.save(user).getUsername();
	}

	/**
	 * The bulk update detaches every member first, so no user still references the group when its
	 * row is deleted.
	 */
	public void remove(Group group) {
		users.leaveGroup(group);
		groups.deleteById(group.getId());
	}

	public void remove(User user) {
		users.deleteById(user.getId());
	}

	/**
	 * Only flags the account, through requestUserAccountClearing; nothing is removed here.
	 */
	public void clear(User user) {
		requestUserAccountClearing(user.getId());
	}

	public void clearUsers(int[] userIds) {
		Arrays.stream(userIds).forEach(this::requestUserAccountClearing);
	}

	public Collection retrieveGroups() {
		return groups.findAll();
	}

	public Collection retrieveActiveGroups() {
		return groups.findByActiveTrue();
	}

	public Group retrieveGroup(int id) {
		return groups.findById(id).orElse(null);
	}

	/**
	 * An unknown id yields null at the same position, so the result stays aligned with ids.
	 */
	public Group[] retrieveGroup(int[] ids) {
		return Arrays.stream(ids).mapToObj(this::retrieveGroup).toArray(Group[]::new);
	}

	public Group retrieveGroup(String name) throws ServiceException {
		Group group = groups.findByName(name);
		if (group == null) {
			throw new ServiceException("Unknown group " + name);
		}
		return group;
	}

	public User retrieveUser(int id) {
		return users.findById(id).orElse(null);
	}

	/**
	 * The username must exist; roles are returned as their enum constant names.
	 */
	public String[] retrieveRoles(String username) {
		return users.findByUsername(username).getRoles().stream().map(Role::name).toArray(String[]::new);
	}

	/**
	 * Changes the managed entity loaded by id, not the argument, so the role is persisted at
	 * commit even when user is a detached or remote copy.
	 */
	public void grant(User user, Role role) {
		user(user.getId()).getRoles().add(role);
	}

	/**
	 * Each certificate becomes a new file named by the count of files already in the folder,
	 * padded to eight digits: the first is 00000000.cer, the second 00000001.cer. The padding
	 * makes name order equal write order, and retrieveLatestEFSEncryptionCertificateArchive relies
	 * on that.
	 */
	public void grant(User user, byte[] certificate) throws ServiceException {
		File folder = new File(home, "certificates/" + known(user.getId()).getId());
		// Creates the folder on first use; an existing folder is kept.
		folder.mkdirs();
		try {
			Files.write(new File(folder, String.format("%08d.cer", folder.list().length)).toPath(), certificate);
		} catch (IOException e) {
			throw new ServiceException("The certificate archive could not be written: " + e.getMessage());
		}
	}

	/**
	 * role must match a constant name exactly, or ServiceException is thrown; revoking a role the
	 * user lacks changes nothing.
	 */
	public void revoke(User user, String role) throws ServiceException {
		Role revoked = Arrays.stream(Role.values()).filter(r -> r.name().equals(role)).findFirst()
				.orElseThrow(() -> new ServiceException("Unknown role " + role));
		known(user.getId()).getRoles().remove(revoked);
	}

	public User retrieveUser(String username) {
		return users.findByUsername(username);
	}

	public User retrieveUserByDistinguishedName(String distinguishedName) {
		return users.findByDistinguishedName(distinguishedName);
	}

	/**
	 * quota is the free fraction of the account, compared as in the repository query.
	 */
	public List<User> quotaAvailableBelow(double quota) {
		return users.findByQuotaAvailableBelow(quota);
	}

	public List<Event> retrieveEvents(int id) {
		return retrieveEvents(new int[] {id}, null, null);
	}

	public List<Event> retrieveEvents(int id, Date from, Date to) {
		return retrieveEvents(new int[] {id}, from, to);
	}

	/**
	 * Results ascend by date, and ties are broken by id.
	 */
	public List<Event> retrieveEvents(int[] ids, Date from, Date to) {
		List<Integer> userIds = Arrays.stream(ids).boxed().toList();
		return events.findAll(filter(null, null, from, to, userIds), Sort.by("date", "id"));
	}

	/**
	 * Page 0 of size count in descending order puts the newest backups first; PageRequest requires
	 * count to be at least 1.
	 */
	public List<Event> retrieveLastBackups(int id, int count) {
		return events.findAll(filter(EventType.BACKUP, null, null, null, List.of(id)),
				PageRequest.of(0, count, Sort.by(Sort.Direction.DESC, "date", "id"))).getContent();
	}

	public List<FileBackupEvent> retrieveFileBackupEventsByUser(int id, long badFileId) {
		return events.findFileBackupEvents(id, badFileId);
	}

	public List<FileRestoreEvent> retrieveFileRestoreEventsByUser(int id, long startEventId) {
		return events.findFileRestoreEventsAfter(id, startEventId);
	}

	public List<LDAPServer> retrieveLDAPServers() {
		return ldapServers.findAll();
	}

	public List<User> retrieveAdministrators() {
		return users.findByRolesContaining(Role.ADMINISTRATOR);
	}

	public List<User> retrieveSecurityOfficers() {
		return users.findByRolesContaining(Role.SECURITY_OFFICER);
	}

	public List<User> retrieveReporters() {
		return users.findByRolesContaining(Role.REPORTER);
	}

	public List<User> retrieveManagers() {
		return users.findByRolesContaining(Role.MANAGER);
	}

	/**
	 * Users with no roles at all count as non-administrative.
	 */
	public long countNonAdministrativeUsers() {
		return users.countByRolesIsEmpty();
	}

	public List<User> retrieveByRole(Role role) {
		return users.findByRolesContaining(role);
	}

	public void updateAccountUsed(int id, long used) {
		user(id).setAccountUsed(used);
	}

	public void updateAccountUsed(int id, StoredFileTotal total) {
		updateAccountUsed(id, total.getBytes());
	}

	/**
	 * delta may be negative: 1000 adjusted by -50 gives 950.
	 */
	public void adjustAccountUsed(int id, long delta) {
		User user = user(id);
		user.setAccountUsed(user.getAccountUsed() + delta);
	}

	/**
	 * Copies only the active flag from the argument onto the stored user.
	 */
	public void updateAccountStatus(User user) {
		user(user.getId()).setActive(user.isActive());
	}

	public long getAccountSize(int id) {
		return user(id).getAccountSize();
	}

	public long getAccountUsed(int id) {
		return user(id).getAccountUsed();
	}

	public boolean exists(int id) {
		return users.existsById(id);
	}

	public boolean exists(User user) {
		return user.getId() != null && users.existsById(user.getId());
	}

	public UserAccountInfo retrieveUserAccountInfo(String pairingId) {
		return retrieveUserAccountInfo(paired(pairingId).getId());
	}

	public UserAccountInfo retrieveUserAccountInfo(int id) {
		User user = user(id);
		return new UserAccountInfo(id, user.getUsername(), user.getAccountSize(), user.getAccountUsed(), user.isActive(),
				user.isClearingRequested(), user.isCleared());
	}

	/**
	 * Also resets cleared, so an account cleared before is marked pending again.
	 */
	public void requestUserAccountClearing(int id) {
		User user = user(id);
		user.setClearingRequested(true);
		user.setCleared(false);
	}

	/**
	 * Closes the clearing cycle: the request is dropped, cleared is set and used bytes go to 0.
	 */
	public void markUserAccountCleared(int id) {
		User user = user(id);
		user.setClearingRequested(false);
		user.setCleared(true);
		user.setAccountUsed(0);
	}

	/**
	 * An unknown pairing id is ignored here, unlike the int overload, which throws
	 * ServiceException.
	 */
	public void resetUserAccountClearing(String pairingId) {
		User user = users.findByPairingId(pairingId);
		if (user != null) {
			user.setClearingRequested(false);
			user.setCleared(false);
		}
	}

	public void resetUserAccountClearing(int id) throws ServiceException {
		User user = known(id);
		user.setClearingRequested(false);
		user.setCleared(false);
	}

	public boolean getAccountStatus(int id) {
		return user(id).isActive();
	}

	public void removeUserAttribute(int id, int key) throws ServiceException {
		removeUserAttribute(id, new int[] {key});
	}

	public void removeUserAttribute(int id, int[] keys) throws ServiceException {
		User user = known(id);
		Arrays.stream(keys).forEach(user.getAttributes()::remove);
	}

	/**
	 * Each row is a version and its count. The query groups by version, so keys are unique and
	 * toMap meets no duplicate; the Long count is narrowed to int.
	 */
	public Map<String, Integer> retrieveAgentVersionPerUserCountSummary() {
		return users.countByAgentVersion().stream()
				.collect(Collectors.toMap(row -> (String) row[0], row -> ((Long) row[1]).intValue()));
	}

	public long countUsers() {
		return users.count();
	}

	public long countActiveUsers() {
		return users.countByActive(true);
	}

	public long countDeactivatedUsers() {
		return users.countByActive(false);
	}

	/**
	 * Adds the administrator role and encodes the password found on the argument before saving, so
	 * the argument must carry the plain password.
	 */
	public User saveAdministrator(User user) {
		user.getRoles().add(Role.ADMINISTRATOR);
		user.setPassword(passwords.encode(user.getPassword()));
		return users.save(user);
	}

	/**
	 * With includeComputers false, users flagged as computers are left out.
	 */
	public List<User> listActiveUsers(boolean includeComputers) {
		return includeComputers ? users.findByActiveTrue() : users.findByActiveTrueAndComputerFalse();
	}

	public List<User> listEnabledUsers() {
		return users.findByEnabled(true);
	}

	public List<User> listDisabledUsers() {
		return users.findByEnabled(false);
	}

	public List<User> listUsers() {
		return users.findAll();
	}

	public List<Group> listGroups() {
		return groups.findAll();
	}

	public long countEvents(EventType eventType, SessionEventReason[] eventReasons, Date from,
			Date until, List<Integer> userIds) {
		return events.count(filter(eventType, eventReasons, from, until, userIds));
	}

	public long countEvents(EventType eventType, SessionEventReason[] eventReasons, List<Integer> userIds) {
		return countEvents(eventType, eventReasons, null, null, userIds);
	}

	/**
	 * A null list sums over all users; the repository yields 0 when no user matches.
	 */
	public long countTotalUserBytesProtected(List<Integer> userIds) {
		return userIds == null ? users.sumAccountUsed() : users.sumAccountUsed(userIds);
	}

	/**
	 * The first total is bytes processed and the second is processed minus transferred; an event
	 * with 100 processed and 10 transferred adds 100 and 90.
	 */
	public BandwidthSavingsDTO countTotalBandwidthSavingsForPeriod(Date start, Date end, List<Integer> userIds) {
		List<Event> found = events.findAll(filter(null, null, start, end, userIds));
		return new BandwidthSavingsDTO(found.stream().mapToLong(Event::getBytesProcessed).sum(),
				found.stream().mapToLong(event -> event.getBytesProcessed() - event.getBytesTransferred()).sum());
	}

	public void establishPairing(String username, String pairingId, String pairingKey) {
		establishPairing(username, pairingId, null, null);
	}

	public void establishPairing(String username, String pairingId, AgentMetaData agentMetaData) {
		establishPairing(username, pairingId, agentMetaData, null);
	}

	/**
	 * Looks the user up by username, then overwrites the pairing id and both metadata values; a
	 * null argument clears the stored value.
	 */
	public void establishPairing(String username, String pairingId, AgentMetaData agentMetaData,
			AgentExtendedMetaData extendedAgentMetaData) {
		User user = Objects.requireNonNull(users.findByUsername(username), "Unknown user " + username);
		updateUserAgentExtendedMetaData(user.getId(), pairingId, agentMetaData, extendedAgentMetaData);
	}

	/**
	 * Only non-null fields are applied. An unknown user or group throws IllegalArgumentException,
	 * which editUsers records. The group is resolved before size or enabled change, so a bad group
	 * leaves the user untouched.
	 */
	public void editUser(MultiUserEditFields userEditFields) {
		User user = users.findById(userEditFields.getUserId()).orElseThrow(() -> new IllegalArgumentException(
				"Unknown user " + userEditFields.getUserId()));
		if (userEditFields.getGroupId() != null) {
			user.setGroup(groups.findById(userEditFields.getGroupId()).orElseThrow(() -> new IllegalArgumentException(
					"Unknown group " + userEditFields.getGroupId())));
		}
		if (userEditFields.getAccountSize() != null) {
			user.setAccountSize(userEditFields.getAccountSize());
		}
		if (userEditFields.getEnabled() != null) {
			user.setEnabled(userEditFields.getEnabled());
		}
	}

	public void authenticateAdministrator(String username, String password) {
		security.authenticateAdministrator(username, password);
	}

	public UserHostProperties getUserHostProperties(int id) {
		User user = user(id);
		return new UserHostProperties(id, user.getUsername(), user.getAgentMetaData(), user.getAgentExtendedMetaData());
	}

	/**
	 * Passes the stored extended metadata back in, so only the pairing id and basic metadata are
	 * replaced.
	 */
	public void updateUserAgentMetaData(int id, String pairingId, AgentMetaData agentMetaData) {
		updateUserAgentExtendedMetaData(id, pairingId, agentMetaData, user(id).getAgentExtendedMetaData());
	}

	/**
	 * The username must exist.
	 */
	public void updateUserAgentMetaData(String username, String pairingId, AgentMetaData agentMetaData) {
		updateUserAgentMetaData(users.findByUsername(username).getId(), pairingId, agentMetaData);
	}

	public void updateUserAgentExtendedMetaData(int userId, String pairingId, AgentMetaData agentMetaData,
			AgentExtendedMetaData extendedAgentMetaData) {
		User user = user(userId);
		user.setPairingId(pairingId);
		user.setAgentMetaData(agentMetaData);
		user.setAgentExtendedMetaData(extendedAgentMetaData);
	}

	/**
	 * Creates empty metadata when none is stored, so version, build id or computer name can be set
	 * on a user that was never paired.
	 */
	private AgentMetaData agentMetaData(int id) throws ServiceException {
		User user = known(id);
		if (user.getAgentMetaData() == null) {
			user.setAgentMetaData(new AgentMetaData());
		}
		return user.getAgentMetaData();
	}

	public void updateUserAgentVersionAndBuildId(int id, String agentVersion, String agentBuildId)
			throws ServiceException {
		AgentMetaData metaData = agentMetaData(id);
		metaData.setAgentVersion(agentVersion);
		metaData.setAgentBuildId(agentBuildId);
	}

	public void updateUserComputerName(int id, String computerName) throws ServiceException {
		agentMetaData(id).setComputerName(computerName);
	}

	public List<UserHostProperties> getUserHostProperties(List<Integer> userIds) {
		return userIds.stream().map(this::getUserHostProperties).toList();
	}

	public long getCheckpointStartId(String pairingId) {
		return paired(pairingId).getCheckpointStartId();
	}

	public Event retrieveLastEvent(int userId) {
		return events.findFirstByAgentIdOrderByDateDescIdDesc(userId);
	}

	public List<User> retrieveUsers(Integer[] ids) {
		return users.findAllById(Arrays.asList(ids));
	}

	public void enableDisableUsers(Integer[] ids, boolean enabled) {
		users.findAllById(Arrays.asList(ids)).forEach(user -> user.setEnabled(enabled));
	}

	/**
	 * Keeps going past failures and returns one UserErrorInfo per rejected entry with its message;
	 * the list is empty when every edit succeeds.
	 */
	public List<UserErrorInfo> editUsers(List<MultiUserEditFields> fields) {
		List<UserErrorInfo> errors = new ArrayList<>();
		for (MultiUserEditFields userFields : fields) {
			try {
				editUser(userFields);
			} catch (IllegalArgumentException e) {
				errors.add(new UserErrorInfo(userFields.getUserId(), e.getMessage()));
			}
		}
		return errors;
	}

	public void removeUsers(List<Integer> deletableUserIds) {
		users.deleteAllById(deletableUserIds);
	}

	/**
	 * Returns the status it set, so the request and cancel methods can echo it.
	 */
	private SecureWipeStatus setWipeStatus(int userId, SecureWipeStatus status) {
		user(userId).setWipeStatus(status);
		return status;
	}

	public SecureWipeStatus requestWipe(int userId) {
		return setWipeStatus(userId, WIPE_REQUESTED);
	}

	public SecureWipeStatus requestWipe(User user) {
		return requestWipe(user.getId());
	}

	public SecureWipeStatus requestRevoke(User user) {
		return requestRevoke(user.getId());
	}

	public SecureWipeStatus requestRevoke(int userId) {
		return setWipeStatus(userId, REVOKE_REQUESTED);
	}

	public SecureWipeStatus cancelRequest(User user) {
		return cancelRequest(user.getId());
	}

	/**
	 * NONE ends any pending wipe or revoke, whatever step it had reached.
	 */
	public SecureWipeStatus cancelRequest(int id) {
		return setWipeStatus(id, NONE);
	}

	public SecureWipeStatus getUserWipeStatus(User user) {
		return getUserWipeStatus(user.getId());
	}

	public SecureWipeStatus getUserWipeStatus(int userId) {
		return user(userId).getWipeStatus();
	}

	public String getUserPairingId(int id) {
		return user(id).getPairingId();
	}

	/**
	 * status must name a SecureWipeStatus constant, or IllegalArgumentException is thrown. The
	 * answer depends only on whether the paired user's stored status is one of pending.
	 */
	private boolean should(String pairingId, String status, SecureWipeStatus... pending) {
		try {
			Arrays.stream(SecureWipeStatus.values()).filter(s -> s.name().equals(status)).findFirst()
					.orElseThrow(() -> new UnknownSecureWipeStatusException("Unknown secure wipe status " + status));
		} catch (UnknownSecureWipeStatusException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return Arrays.asList(pending).contains(paired(pairingId).getWipeStatus());
	}

	/**
	 * Moves from exactly one status to the next; any other current status throws
	 * IllegalStateException. For example, completeWipe right after requestWipe fails because
	 * WIPE_REQUESTED is not WIPE_ACKNOWLEDGED.
	 */
	private void advance(String pairingId, String status, SecureWipeStatus from, SecureWipeStatus to) {
		if (!should(pairingId, status, from)) {
			throw new IllegalStateException("No " + from + " for pairing id " + pairingId);
		}
		paired(pairingId).setWipeStatus(to);
	}

	public void acknowledgeWipe(String pairingId, String status) {
		advance(pairingId, status, WIPE_REQUESTED, WIPE_ACKNOWLEDGED);
	}

	public void acknowledgeRevoke(String pairingId, String status) {
		advance(pairingId, status, REVOKE_REQUESTED, REVOKE_ACKNOWLEDGED);
	}

	public void completeWipe(String pairingId, String status) {
		advance(pairingId, status, WIPE_ACKNOWLEDGED, WIPE_COMPLETED);
	}

	public void completeRevoke(String pairingId, String status) {
		advance(pairingId, status, REVOKE_ACKNOWLEDGED, REVOKE_COMPLETED);
	}

	/**
	 * True from the request until completion; after WIPE_COMPLETED or NONE it is false.
	 */
	public boolean shouldWipe(String pairingId, String status) {
		return should(pairingId, status, WIPE_REQUESTED, WIPE_ACKNOWLEDGED);
	}

	public boolean shouldRevoke(String pairingId, String status) {
		return should(pairingId, status, REVOKE_REQUESTED, REVOKE_ACKNOWLEDGED);
	}

	/**
	 * A missing folder makes listFiles return null, which becomes an empty array; sorting by path
	 * puts the zero-padded names in write order.
	 */
	public File[] retrieveAllEFSEncryptionCertificateArchives(int id) {
		File[] archives = new File(home, "certificates/" + id).listFiles();
		if (archives == null) {
			return new File[0];
		}
		Arrays.sort(archives);
		return archives;
	}

	/**
	 * Null when the user has no archive; otherwise the last one in sorted order, which is the most
	 * recently written.
	 */
	public File retrieveLatestEFSEncryptionCertificateArchive(int id) {
		File[] archives = retrieveAllEFSEncryptionCertificateArchives(id);
		return archives.length == 0 ? null : archives[archives.length - 1];
	}
}
