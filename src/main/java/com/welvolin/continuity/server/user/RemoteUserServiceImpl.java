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
import com.welvolin.continuity.server.security.PasswordHash;
import com.welvolin.continuity.server.security.RemoteSecurityService;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class RemoteUserServiceImpl implements RemoteUserService {

	private final UserRepository users;
	private final GroupRepository groups;
	private final LDAPServerRepository ldapServers;
	private final EventRepository events;
	private final EntityManager entityManager;
	private final RemoteSecurityService security;

	@Value("${continuity.home}")
	private File home;

	private static Specification<Event> filter(EventType type, SessionEventReason[] reasons, Date from,
			Date until, Collection<Integer> userIds) {
		return (event, query, builder) -> {
			List<Predicate> predicates = new ArrayList<>();
			if (type != null) {
				predicates.add(builder.equal(event.get("type"), type));
			}
			if (reasons != null) {
				predicates.add(event.get("reason").in((Object[]) reasons));
			}
			if (from != null) {
				predicates.add(builder.greaterThanOrEqualTo(event.<Date>get("date"), from));
			}
			if (until != null) {
				predicates.add(builder.lessThanOrEqualTo(event.<Date>get("date"), until));
			}
			if (userIds != null) {
				predicates.add(event.get("agentId").in(userIds));
			}
			return builder.and(predicates.toArray(new Predicate[0]));
		};
	}

	private User user(int id) {
		return users.findById(id).orElseThrow();
	}

	private User known(int id) throws ServiceException {
		return users.findById(id).orElseThrow(() -> new ServiceException("Unknown user " + id));
	}

	private User paired(String pairingId) {
		return Objects.requireNonNull(users.findByPairingId(pairingId), "Unknown pairing id " + pairingId);
	}

	@Override
	public Group save(Group group) {
		return groups.save(group);
	}

	@Override
	public User save(User user) {
		return users.save(user);
	}

	@Override
	public User save(User user, String failOverServer) {
		user.setFailOverServer(failOverServer);
		return users.save(user);
	}

	@Override
	public LDAPServer save(LDAPServer ldapServer) throws LDAPServerNotUniqueException {
		LDAPServer same = ldapServers.findByHost(ldapServer.getHost());
		if (same != null && !same.getId().equals(ldapServer.getId())) {
			throw new LDAPServerNotUniqueException("An LDAP server on host " + ldapServer.getHost() + " exists already");
		}
		return ldapServers.save(ldapServer);
	}

	@Override
	public void delete(LDAPServer ldapServer) throws ServiceException {
		if (!ldapServers.existsById(ldapServer.getId())) {
			throw new ServiceException("Unknown LDAP server " + ldapServer.getId());
		}
		ldapServers.deleteById(ldapServer.getId());
	}

	@Override
	public String install(String username, String password) {
		User user = Objects.requireNonNullElseGet(users.findByUsername(username), User::new);
		user.setUsername(username);
		user.setPassword(PasswordHash.hash(password));
		return users.save(user).getUsername();
	}

	@Override
	public void remove(Group group) {
		users.leaveGroup(group);
		groups.deleteById(group.getId());
	}

	@Override
	public void remove(User user) {
		users.deleteById(user.getId());
	}

	@Override
	public void clear(User user) {
		requestUserAccountClearing(user.getId());
	}

	@Override
	public void clearUsers(int[] userIds) {
		Arrays.stream(userIds).forEach(this::requestUserAccountClearing);
	}

	@Override
	public Collection retrieveGroups() {
		return groups.findAll();
	}

	@Override
	public Collection retrieveActiveGroups() {
		return groups.findByActiveTrue();
	}

	@Override
	public Group retrieveGroup(int id) {
		return groups.findById(id).orElse(null);
	}

	@Override
	public Group[] retrieveGroup(int[] ids) {
		return Arrays.stream(ids).mapToObj(this::retrieveGroup).toArray(Group[]::new);
	}

	@Override
	public Group retrieveGroup(String name) throws ServiceException {
		Group group = groups.findByName(name);
		if (group == null) {
			throw new ServiceException("Unknown group " + name);
		}
		return group;
	}

	@Override
	public User retrieveUser(int id) {
		return users.findById(id).orElse(null);
	}

	@Override
	public String[] retrieveRoles(String username) {
		return users.findByUsername(username).getRoles().stream().map(Role::name).toArray(String[]::new);
	}

	@Override
	public void grant(User user, Role role) {
		user(user.getId()).getRoles().add(role);
	}

	@Override
	public void grant(User user, byte[] certificate) throws ServiceException {
		File folder = new File(home, "certificates/" + known(user.getId()).getId());
		folder.mkdirs();
		try {
			Files.write(new File(folder, String.format("%08d.cer", folder.list().length)).toPath(), certificate);
		} catch (IOException e) {
			throw new ServiceException("The certificate archive could not be written: " + e.getMessage());
		}
	}

	@Override
	public void revoke(User user, String role) throws ServiceException {
		Role revoked = Arrays.stream(Role.values()).filter(r -> r.name().equals(role)).findFirst()
				.orElseThrow(() -> new ServiceException("Unknown role " + role));
		known(user.getId()).getRoles().remove(revoked);
	}

	@Override
	public User retrieveUser(String username) {
		return users.findByUsername(username);
	}

	@Override
	public User retrieveUserByDistinguishedName(String distinguishedName) {
		return users.findByDistinguishedName(distinguishedName);
	}

	@Override
	public List<User> quotaAvailableBelow(double quota) {
		return users.findByQuotaAvailableBelow(quota);
	}

	@Override
	public List<Event> retrieveEvents(int id) {
		return retrieveEvents(new int[] {id}, null, null);
	}

	@Override
	public List<Event> retrieveEvents(int id, Date from, Date to) {
		return retrieveEvents(new int[] {id}, from, to);
	}

	@Override
	public List<Event> retrieveEvents(int[] ids, Date from, Date to) {
		List<Integer> userIds = Arrays.stream(ids).boxed().collect(Collectors.toList());
		return events.findAll(filter(null, null, from, to, userIds), Sort.by("date", "id"));
	}

	@Override
	public List<Event> retrieveLastBackups(int id, int count) {
		return events.findAll(filter(EventType.BACKUP, null, null, null, List.of(id)),
				PageRequest.of(0, count, Sort.by(Sort.Direction.DESC, "date", "id"))).getContent();
	}

	@Override
	public List<FileBackupEvent> retrieveFileBackupEventsByUser(int id, long badFileId) {
		return events.findFileBackupEvents(id, badFileId);
	}

	@Override
	public List<FileRestoreEvent> retrieveFileRestoreEventsByUser(int id, long startEventId) {
		return events.findFileRestoreEventsAfter(id, startEventId);
	}

	@Override
	public List<LDAPServer> retrieveLDAPServers() {
		return ldapServers.findAll();
	}

	@Override
	public List<User> retrieveAdministrators() {
		return users.findByRolesContaining(Role.ADMINISTRATOR);
	}

	@Override
	public List<User> retrieveSecurityOfficers() {
		return users.findByRolesContaining(Role.SECURITY_OFFICER);
	}

	@Override
	public List<User> retrieveReporters() {
		return users.findByRolesContaining(Role.REPORTER);
	}

	@Override
	public List<User> retrieveManagers() {
		return users.findByRolesContaining(Role.MANAGER);
	}

	@Override
	public long countNonAdministrativeUsers() {
		return users.countByRolesIsEmpty();
	}

	@Override
	public List<User> retrieveByRole(Role role) {
		return users.findByRolesContaining(role);
	}

	@Override
	public void updateAccountUsed(int id, long used) {
		user(id).setAccountUsed(used);
	}

	@Override
	public void updateAccountUsed(int id, StoredFileTotal total) {
		updateAccountUsed(id, total.getBytes());
	}

	@Override
	public void adjustAccountUsed(int id, long delta) {
		User user = user(id);
		user.setAccountUsed(user.getAccountUsed() + delta);
	}

	@Override
	public void updateAccountStatus(User user) {
		user(user.getId()).setActive(user.isActive());
	}

	@Override
	public long getAccountSize(int id) {
		return user(id).getAccountSize();
	}

	@Override
	public long getAccountUsed(int id) {
		return user(id).getAccountUsed();
	}

	@Override
	public boolean exists(int id) {
		return users.existsById(id);
	}

	@Override
	public boolean exists(User user) {
		return user.getId() != null && users.existsById(user.getId());
	}

	@Override
	public UserAccountInfo retrieveUserAccountInfo(String pairingId) {
		return retrieveUserAccountInfo(paired(pairingId).getId());
	}

	@Override
	public UserAccountInfo retrieveUserAccountInfo(int id) {
		User user = user(id);
		return new UserAccountInfo(id, user.getUsername(), user.getAccountSize(), user.getAccountUsed(), user.isActive(),
				user.isClearingRequested(), user.isCleared());
	}

	@Override
	public void requestUserAccountClearing(int id) {
		User user = user(id);
		user.setClearingRequested(true);
		user.setCleared(false);
	}

	@Override
	public void markUserAccountCleared(int id) {
		User user = user(id);
		user.setClearingRequested(false);
		user.setCleared(true);
		user.setAccountUsed(0);
	}

	@Override
	public void resetUserAccountClearing(String pairingId) {
		User user = users.findByPairingId(pairingId);
		if (user != null) {
			user.setClearingRequested(false);
			user.setCleared(false);
		}
	}

	@Override
	public void resetUserAccountClearing(int id) throws ServiceException {
		User user = known(id);
		user.setClearingRequested(false);
		user.setCleared(false);
	}

	@Override
	public boolean getAccountStatus(int id) {
		return user(id).isActive();
	}

	@Override
	public void removeUserAttribute(int id, int key) throws ServiceException {
		removeUserAttribute(id, new int[] {key});
	}

	@Override
	public void removeUserAttribute(int id, int[] keys) throws ServiceException {
		User user = known(id);
		Arrays.stream(keys).forEach(user.getAttributes()::remove);
	}

	@Override
	public Map<String, Integer> retrieveAgentVersionPerUserCountSummary() {
		Map<String, Integer> summary = new HashMap<>();
		users.countByAgentVersion().forEach(row -> summary.put((String) row[0], ((Long) row[1]).intValue()));
		return summary;
	}

	@Override
	public long countUsers() {
		return users.count();
	}

	@Override
	public long countActiveUsers() {
		return users.countByActive(true);
	}

	@Override
	public long countDeactivatedUsers() {
		return users.countByActive(false);
	}

	@Override
	public User saveAdministrator(User user) {
		user.getRoles().add(Role.ADMINISTRATOR);
		user.setPassword(PasswordHash.hash(user.getPassword()));
		return users.save(user);
	}

	@Override
	public List<User> listActiveUsers(boolean includeComputers) {
		return includeComputers ? users.findByActiveTrue() : users.findByActiveTrueAndComputerFalse();
	}

	@Override
	public List<User> listEnabledUsers() {
		return users.findByEnabled(true);
	}

	@Override
	public List<User> listDisabledUsers() {
		return users.findByEnabled(false);
	}

	@Override
	public List<User> listUsers() {
		return users.findAll();
	}

	@Override
	public List<Group> listGroups() {
		return groups.findAll();
	}

	@Override
	public long countEvents(EventType eventType, SessionEventReason[] eventReasons, Date from,
			Date until, List<Integer> userIds) {
		return events.count(filter(eventType, eventReasons, from, until, userIds));
	}

	@Override
	public long countEvents(EventType eventType, SessionEventReason[] eventReasons, List<Integer> userIds) {
		return countEvents(eventType, eventReasons, null, null, userIds);
	}

	@Override
	public long countTotalUserBytesProtected(List<Integer> userIds) {
		return userIds == null ? users.sumAccountUsed() : users.sumAccountUsed(userIds);
	}

	@Override
	public BandwidthSavingsDTO countTotalBandwidthSavingsForPeriod(Date start, Date end, List<Integer> userIds) {
		CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Object[]> query = builder.createQuery(Object[].class);
		Root<Event> event = query.from(Event.class);
		Expression<Long> processed = event.get("bytesProcessed");
		query.multiselect(builder.coalesce(builder.sum(processed), 0L),
				builder.coalesce(builder.sum(builder.diff(processed, event.<Long>get("bytesTransferred"))), 0L))
				.where(filter(null, null, start, end, userIds).toPredicate(event, query, builder));
		Object[] sums = entityManager.createQuery(query).getSingleResult();
		return new BandwidthSavingsDTO((Long) sums[0], (Long) sums[1]);
	}

	@Override
	public void establishPairing(String username, String pairingId, String pairingKey) {
		establishPairing(username, pairingId, null, null);
	}

	@Override
	public void establishPairing(String username, String pairingId, AgentMetaData agentMetaData) {
		establishPairing(username, pairingId, agentMetaData, null);
	}

	@Override
	public void establishPairing(String username, String pairingId, AgentMetaData agentMetaData,
			AgentExtendedMetaData extendedAgentMetaData) {
		User user = Objects.requireNonNull(users.findByUsername(username), "Unknown user " + username);
		updateUserAgentExtendedMetaData(user.getId(), pairingId, agentMetaData, extendedAgentMetaData);
	}

	@Override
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

	@Override
	public void authenticateAdministrator(String username, String password) {
		security.authenticateAdministrator(username, password);
	}

	@Override
	public UserHostProperties getUserHostProperties(int id) {
		User user = user(id);
		return new UserHostProperties(id, user.getUsername(), user.getAgentMetaData(), user.getAgentExtendedMetaData());
	}

	@Override
	public void updateUserAgentMetaData(int id, String pairingId, AgentMetaData agentMetaData) {
		updateUserAgentExtendedMetaData(id, pairingId, agentMetaData, user(id).getAgentExtendedMetaData());
	}

	@Override
	public void updateUserAgentMetaData(String username, String pairingId, AgentMetaData agentMetaData) {
		updateUserAgentMetaData(users.findByUsername(username).getId(), pairingId, agentMetaData);
	}

	@Override
	public void updateUserAgentExtendedMetaData(int userId, String pairingId, AgentMetaData agentMetaData,
			AgentExtendedMetaData extendedAgentMetaData) {
		User user = user(userId);
		user.setPairingId(pairingId);
		user.setAgentMetaData(agentMetaData);
		user.setAgentExtendedMetaData(extendedAgentMetaData);
	}

	@Override
	public void updateUserAgentVersionAndBuildId(int id, String agentVersion, String agentBuildId)
			throws ServiceException {
		User user = known(id);
		AgentMetaData metaData = Objects.requireNonNullElseGet(user.getAgentMetaData(), AgentMetaData::new);
		metaData.setAgentVersion(agentVersion);
		metaData.setAgentBuildId(agentBuildId);
		updateUserAgentMetaData(id, user.getPairingId(), metaData);
	}

	@Override
	public void updateUserComputerName(int id, String computerName) throws ServiceException {
		User user = known(id);
		AgentMetaData metaData = Objects.requireNonNullElseGet(user.getAgentMetaData(), AgentMetaData::new);
		metaData.setComputerName(computerName);
		updateUserAgentMetaData(id, user.getPairingId(), metaData);
	}

	@Override
	public List<UserHostProperties> getUserHostProperties(List<Integer> userIds) {
		return userIds.stream().map(this::getUserHostProperties).collect(Collectors.toList());
	}

	@Override
	public long getCheckpointStartId(String pairingId) {
		return paired(pairingId).getCheckpointStartId();
	}

	@Override
	public Event retrieveLastEvent(int userId) {
		return events.findFirstByAgentIdOrderByDateDescIdDesc(userId);
	}

	@Override
	public List<User> retrieveUsers(Integer[] ids) {
		return users.findAllById(Arrays.asList(ids));
	}

	@Override
	public void enableDisableUsers(Integer[] ids, boolean enabled) {
		users.findAllById(Arrays.asList(ids)).forEach(user -> user.setEnabled(enabled));
	}

	@Override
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

	@Override
	public void removeUsers(List<Integer> deletableUserIds) {
		users.deleteAllById(deletableUserIds);
	}

	private SecureWipeStatus setWipeStatus(int userId, SecureWipeStatus status) {
		user(userId).setWipeStatus(status);
		return status;
	}

	@Override
	public SecureWipeStatus requestWipe(int userId) {
		return setWipeStatus(userId, WIPE_REQUESTED);
	}

	@Override
	public SecureWipeStatus requestWipe(User user) {
		return requestWipe(user.getId());
	}

	@Override
	public SecureWipeStatus requestRevoke(User user) {
		return requestRevoke(user.getId());
	}

	@Override
	public SecureWipeStatus requestRevoke(int userId) {
		return setWipeStatus(userId, REVOKE_REQUESTED);
	}

	@Override
	public SecureWipeStatus cancelRequest(User user) {
		return cancelRequest(user.getId());
	}

	@Override
	public SecureWipeStatus cancelRequest(int id) {
		return setWipeStatus(id, NONE);
	}

	@Override
	public SecureWipeStatus getUserWipeStatus(User user) {
		return getUserWipeStatus(user.getId());
	}

	@Override
	public SecureWipeStatus getUserWipeStatus(int userId) {
		return user(userId).getWipeStatus();
	}

	@Override
	public String getUserPairingId(int id) {
		return user(id).getPairingId();
	}

	/**
	 * Answers whether the agent's user has one of the {@code pending} statuses; a reported status that names none
	 * is refused.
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

	private void advance(String pairingId, String status, SecureWipeStatus from, SecureWipeStatus to) {
		if (!should(pairingId, status, from)) {
			throw new IllegalStateException("No " + from + " for pairing id " + pairingId);
		}
		paired(pairingId).setWipeStatus(to);
	}

	@Override
	public void acknowledgeWipe(String pairingId, String status) {
		advance(pairingId, status, WIPE_REQUESTED, WIPE_ACKNOWLEDGED);
	}

	@Override
	public void acknowledgeRevoke(String pairingId, String status) {
		advance(pairingId, status, REVOKE_REQUESTED, REVOKE_ACKNOWLEDGED);
	}

	@Override
	public void completeWipe(String pairingId, String status) {
		advance(pairingId, status, WIPE_ACKNOWLEDGED, WIPE_COMPLETED);
	}

	@Override
	public void completeRevoke(String pairingId, String status) {
		advance(pairingId, status, REVOKE_ACKNOWLEDGED, REVOKE_COMPLETED);
	}

	@Override
	public boolean shouldWipe(String pairingId, String status) {
		return should(pairingId, status, WIPE_REQUESTED, WIPE_ACKNOWLEDGED);
	}

	@Override
	public boolean shouldRevoke(String pairingId, String status) {
		return should(pairingId, status, REVOKE_REQUESTED, REVOKE_ACKNOWLEDGED);
	}

	@Override
	public File[] retrieveAllEFSEncryptionCertificateArchives(int id) {
		File[] archives = new File(home, "certificates/" + id).listFiles();
		if (archives == null) {
			return new File[0];
		}
		Arrays.sort(archives);
		return archives;
	}

	@Override
	public File retrieveLatestEFSEncryptionCertificateArchive(int id) {
		File[] archives = retrieveAllEFSEncryptionCertificateArchives(id);
		return archives.length == 0 ? null : archives[archives.length - 1];
	}
}
