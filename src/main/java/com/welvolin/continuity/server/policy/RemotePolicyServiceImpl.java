/*
 * Stores versioned XML policies and the XSD schemas they must conform to, and assigns policies to
 * users and groups. Policy content is written only through storePolicy, which validates it against
 * a stored schema and saves a new revision numbered one above the policy's latest. Most readers
 * take the highest revision of a policy id. Users and groups carry a nullable policy id, and
 * findPolicyByUserName falls back from the user's policy to the group's, then to the default
 * policy id 1. Export and import move latest revisions as zip entries, and startup seeds schema 1
 * and the default policy.
 */
package com.welvolin.continuity.server.policy;

import com.welvolin.continuity.core.domain.Group;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.domain.policy.Policy;
import com.welvolin.continuity.core.domain.policy.PolicyGroupKey;
import com.welvolin.continuity.core.domain.policy.PolicyKey;
import com.welvolin.continuity.core.domain.policy.PolicyRevisionKey;
import com.welvolin.continuity.core.domain.policy.PolicySchemaKey;
import com.welvolin.continuity.core.domain.policy.PolicyUserKey;
import com.welvolin.continuity.core.exceptions.stdexceptions.ServiceException;
import com.welvolin.continuity.server.user.GroupRepository;
import com.welvolin.continuity.server.user.UserRepository;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.annotation.PostConstruct;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.FileCopyUtils;
import org.xml.sax.SAXException;

@Service
@Transactional
@RequiredArgsConstructor
public class RemotePolicyServiceImpl implements RemotePolicyService {

	/**
	 * Policy id of the default policy, which is seeded at startup and served when a user has no
	 * usable assignment.
	 */
	private static final int DEFAULT_POLICY_ID = 1;

	private final PolicyRepository policies;
	private final PolicySchemaRepository schemas;
	private final UserRepository users;
	private final GroupRepository groups;

	/**
	 * Compiles XSD bytes into a Schema; a malformed XSD raises SAXException, which
	 * storePolicySchema uses to reject it.
	 */
	private static Schema schema(byte[] xsd) throws SAXException {
		return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new ByteArrayInputStream(xsd)));
	}

	private static PolicyKey key(Policy policy) {
		return policy == null ? null : new PolicyKey(policy.getPolicyId(), policy.getName(), policy.getRevision());
	}

	/**
	 * A null id means no assignment and gives null; otherwise returns the key of that policy's
	 * highest revision, or null if it has none.
	 */
	private PolicyKey latestKey(Integer policyId) {
		return policyId == null ? null : key(policies.findFirstByPolicyIdOrderByRevisionDesc(policyId));
	}

	private static byte[] content(Policy policy) {
		return policy == null ? null : policy.getContent();
	}

	/**
	 * Id 0 allocates a new policy id one above the current maximum: a maximum of 7 gives 8, and no
	 * policies gives 1. Any other id adds a revision to that policy.
	 */
	public PolicyKey storePolicy(PolicyKey key, byte[] policyContent, int schemaVersion) {
		// Validation runs before anything is saved. An unknown schema version, malformed XML or a
		// read error all become IllegalArgumentException.
		try {
			schema(findPolicySchemaByVersion(String.valueOf(schemaVersion))).newValidator()
					.validate(new StreamSource(new ByteArrayInputStream(policyContent)));
		} catch (ServiceException | SAXException | IOException e) {
			throw new IllegalArgumentException("The policy does not validate against schema " + schemaVersion + ": "
					+ e.getMessage(), e);
		}
		Policy policy = new Policy();
		policy.setPolicyId(key.getPolicyId() == 0 ? policies.findMaxPolicyId() + 1 : key.getPolicyId());
		// The revision is one above the id's latest, so two stores under an id with no revisions
		// give revisions 1 and 2.
		policy.setRevision(storeNextRevisionNumber(policy.getPolicyId(), 0));
		policy.setName(key.getName());
		policy.setSchemaVersion(schemaVersion);
		policy.setContent(policyContent);
		policy.setCreated(new Date());
		policy.setLastModified(policy.getCreated());
		return key(policies.save(policy));
	}

	/**
	 * Re-stores the source's latest content under its schema version. Destination 0 creates a new
	 * policy, and an existing id gains a revision. The source id must have at least one revision.
	 */
	public PolicyKey copyPolicy(int sourceId, int destinationId, String name) {
		Policy source = policies.findFirstByPolicyIdOrderByRevisionDesc(sourceId);
		return storePolicy(new PolicyKey(destinationId, name, 0), source.getContent(), source.getSchemaVersion());
	}

	/**
	 * Bulk update that sets the name on every stored revision of the policy, not only the latest.
	 */
	public void storePolicyName(PolicyKey key) {
		policies.rename(key.getPolicyId(), key.getName());
	}

	/**
	 * An unknown group id throws from orElseThrow inside the transactional method, which rolls
	 * back the whole call. No save is called; the new policy id is set on the loaded group.
	 */
	public PolicyKey associatePolicyToGroups(int retainedPolicyId, int[] groupIds) {
		Arrays.stream(groupIds).forEach(id -> groups.findById(id).orElseThrow().setPolicyId(retainedPolicyId));
		return latestKey(retainedPolicyId);
	}

	public PolicyKey associatePolicyToGroup(int retainedPolicyId, int groupId) {
		return associatePolicyToGroups(retainedPolicyId, new int[] {groupId});
	}

	/**
	 * Same pattern as the group form, applied to users; returns the key of the policy's latest
	 * revision, or null if it has none.
	 */
	public PolicyKey associatePolicyToUsers(int retainedPolicyId, int[] userIds) {
		Arrays.stream(userIds).forEach(id -> users.findById(id).orElseThrow().setPolicyId(retainedPolicyId));
		return latestKey(retainedPolicyId);
	}

	public PolicyKey associatePolicyToUser(int retainedPolicyId, int userId) {
		return associatePolicyToUsers(retainedPolicyId, new int[] {userId});
	}

	public int getActiveSchemaId() {
		return schemas.findActiveVersion();
	}

	public byte[] findPolicy(int policyId, int revision) {
		return content(policies.findByPolicyIdAndRevision(policyId, revision));
	}

	/**
	 * Latest revision of policy 1 stored under exactly this schema version; null when the default
	 * has no revision for it.
	 */
	public byte[] getDefaultPolicy(int schemaVersion) {
		return content(policies.findFirstByPolicyIdAndSchemaVersionOrderByRevisionDesc(DEFAULT_POLICY_ID, schemaVersion));
	}

	public PolicyKey getDefaultPolicy() {
		return latestKey(DEFAULT_POLICY_ID);
	}

	/**
	 * Keeps one key per policy id, for its highest revision only. A policy whose latest revision
	 * uses another schema is dropped, even if an earlier revision matches the active one.
	 */
	public Collection<PolicyKey> findPolicies() {
		int schema = getActiveSchemaId();
		return policies.findLatestRevisions().stream().filter(policy -> policy.getSchemaVersion() == schema)
				.map(RemotePolicyServiceImpl::key).toList();
	}

	public Collection<PolicyGroupKey> findGroupsByPolicy(int policyId) {
		return groups.findByPolicyId(policyId).stream().map(group -> new PolicyGroupKey(policyId, group.getId())).toList();
	}

	public PolicyKey findPolicyByGroup(int groupId) {
		return latestKey(groups.findById(groupId).orElseThrow().getPolicyId());
	}

	public Collection<PolicyUserKey> findUsersByPolicy(int policyId) {
		return users.findByPolicyId(policyId).stream().map(user -> new PolicyUserKey(policyId, user.getId())).toList();
	}

	public PolicyKey findPolicyByUser(int userId) {
		return latestKey(users.findById(userId).orElseThrow().getPolicyId());
	}

	/**
	 * Removes every revision, then clears the id on users and groups that still reference it, so
	 * findPolicyByUserName resolves them further along its fallback chain.
	 */
	public void deletePolicy(int policyId) {
		policies.deleteByPolicyId(policyId);
		users.findByPolicyId(policyId).forEach(user -> user.setPolicyId(null));
		groups.findByPolicyId(policyId).forEach(group -> group.setPolicyId(null));
	}

	/**
	 * One above the highest stored revision of the id, or 1 when it has none; a latest revision of
	 * 4 gives 5.
	 */
	public int storeNextRevisionNumber(int policyId, int revision) {
		Policy latest = policies.findFirstByPolicyIdOrderByRevisionDesc(policyId);
		return latest == null ? 1 : latest.getRevision() + 1;
	}

	/**
	 * Looks first at the user's own policy id, then the group's, then none, and reads the latest
	 * revision stored under schemaId. Any gap falls back to the default policy for that schema,
	 * which can itself be null. Gaps include an unknown user name and a policy with no revision in
	 * that schema.
	 */
	public byte[] findPolicyByUserName(String userName, int schemaId) {
		User user = users.findByUsername(userName);
		Group group = user == null ? null : user.getGroup();
		Integer policyId = user == null ? null : user.getPolicyId() != null ? user.getPolicyId()
				: group == null ? null : group.getPolicyId();
		byte[] content = policyId == null ? null
				: content(policies.findFirstByPolicyIdAndSchemaVersionOrderByRevisionDesc(policyId, schemaId));
		return content == null ? getDefaultPolicy(schemaId) : content;
	}

	public byte[] findPolicy(PolicyRevisionKey revisionKey) {
		return findPolicy(revisionKey.getPolicyId(), revisionKey.getRevision());
	}

	/**
	 * Parses the policy number as a decimal int, so a non-numeric value throws
	 * NumberFormatException. Returns the latest revision's id and number, or null when the policy
	 * has none.
	 */
	public PolicyRevisionKey findLatestPolicyRevision(String policyNumber, int revision) {
		Policy latest = policies.findFirstByPolicyIdOrderByRevisionDesc(Integer.parseInt(policyNumber));
		return latest == null ? null : new PolicyRevisionKey(latest.getPolicyId(), latest.getRevision());
	}

	public PolicyRevisionKey findLatestPolicyRevision(int policyId, int revision, int userId) throws ServiceException {
		PolicyRevisionKey latest = findLatestPolicyRevision(String.valueOf(policyId), revision);
		if (latest == null) {
			throw new ServiceException("Policy " + policyId + " has no revision");
		}
		return latest;
	}

	/**
	 * The content is compiled only to prove it is a valid XSD. Saving under an existing version
	 * replaces that version's content.
	 */
	public PolicySchemaKey storePolicySchema(PolicySchemaKey schemaKey, byte[] schemaContent) throws ServiceException {
		try {
			schema(schemaContent);
		} catch (SAXException e) {
			throw new ServiceException("Not a valid XSD: " + e.getMessage());
		}
		schemas.save(new PolicySchema(schemaKey.getVersion(), schemaContent));
		return schemaKey;
	}

	/**
	 * A non-numeric version throws NumberFormatException before the lookup; an unknown version
	 * raises ServiceException.
	 */
	public byte[] findPolicySchemaByVersion(String version) throws ServiceException {
		return schemas.findById(Integer.valueOf(version)).orElseThrow(() -> new ServiceException(
				"Unknown policy schema " + version)).getContent();
	}

	/**
	 * A null list exports every policy, otherwise only the listed ids; each policy is written
	 * once, from its latest revision.
	 */
	@SneakyThrows(IOException.class)
	public byte[] exportPolicies(List<Integer> policyIds) throws ServiceException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The try block closes the zip, which writes its trailing directory, before toByteArray
		// reads the buffer.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Policy policy : policies.findLatestRevisions()) {
				if (policyIds == null || policyIds.contains(policy.getPolicyId())) {
					// Entries are named policyId/schemaVersion/name, for example 4/1/Laptops;
					// importPolicies reads back the last two parts.
					zip.putNextEntry(new ZipEntry(policy.getPolicyId() + "/" + policy.getSchemaVersion() + "/" + policy.getName()));
					zip.write(policy.getContent());
				}
			}
		}
		return bytes.toByteArray();
	}

	public Policy getPolicy(int policyId) {
		return policies.findFirstByPolicyIdOrderByRevisionDesc(policyId);
	}

	/**
	 * Both date arrays are indexed by entry order, so each needs at least one element per zip
	 * entry, in the instant form that Instant.parse accepts.
	 */
	@SneakyThrows(IOException.class)
	public void importPolicies(byte[] content, String[] originalDates, String[] lastModifiedDates) {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
			ZipEntry entry;
			for (int i = 0; (entry = zip.getNextEntry()) != null; i++) {
				// The limit of 3 keeps any further slashes inside the name. The exported policy id
				// in the first part is ignored.
				String[] names = entry.getName().split("/", 3);
				// Id 0 turns each entry into a new policy with a freshly allocated id, validated
				// against the schema version named in the entry.
				PolicyKey key = storePolicy(new PolicyKey(0, names[2], 0), zip.readAllBytes(), Integer.parseInt(names[1]));
				// Reloads the saved row so the imported dates can replace the current time that
				// storePolicy set.
				Policy policy = policies.findByPolicyIdAndRevision(key.getPolicyId(), key.getRevision());
				policy.setCreated(Date.from(Instant.parse(originalDates[i])));
				policy.setLastModified(Date.from(Instant.parse(lastModifiedDates[i])));
			}
		}
	}

	public boolean validatePolicyUniqueByName(String name) {
		return !policies.existsByName(name);
	}

	/**
	 * Runs once at startup. The schema is seeded first because storing the default policy
	 * validates it against schema 1, and each step is skipped when its data already exists.
	 */
	@PostConstruct
	@SneakyThrows
	public void createDefaultPolicies() {
		if (!schemas.existsById(1)) {
			storePolicySchema(new PolicySchemaKey(1),
					FileCopyUtils.copyToByteArray(new ClassPathResource("policy/policy-schema-1.xsd").getInputStream()));
		}
		if (getDefaultPolicy() == null) {
			storePolicy(new PolicyKey(DEFAULT_POLICY_ID, "Default", 0),
					FileCopyUtils.copyToByteArray(new ClassPathResource("policy/default-policy.xml").getInputStream()), 1);
		}
	}
}
