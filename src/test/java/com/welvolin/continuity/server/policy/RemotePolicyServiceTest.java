package com.welvolin.continuity.server.policy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvolin.continuity.core.domain.Group;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.domain.policy.PolicyKey;
import com.welvolin.continuity.core.domain.policy.PolicyRevisionKey;
import com.welvolin.continuity.core.domain.policy.PolicySchemaKey;
import com.welvolin.continuity.core.exceptions.stdexceptions.ServiceException;
import com.welvolin.continuity.server.RemoteServiceTest;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class RemotePolicyServiceTest extends RemoteServiceTest {

	private static byte[] policy(String include) {
		return ("<policy><backupSchedule>0 0 1 * * ?</backupSchedule><include>" + include + "</include></policy>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private RemotePolicyService policies() {
		return remote(RemotePolicyService.class);
	}

	@Test
	void revisions() throws Exception {
		String name = "policy-" + System.nanoTime();
		PolicyKey first = policies().storePolicy(new PolicyKey(0, name, 0), policy("/a"), 1);
		PolicyKey second = policies().storePolicy(first, policy("/b"), 1);
		assertEquals(2, second.getRevision());
		assertArrayEquals(policy("/a"), policies().findPolicy(first.getPolicyId(), 1));
		assertEquals(new PolicyRevisionKey(first.getPolicyId(), 2), policies().findLatestPolicyRevision(first.getPolicyId(), 0, 0));
		assertThrows(IllegalArgumentException.class, () -> policies().storePolicy(second, "<nopolicy/>".getBytes(), 1));
		assertFalse(policies().validatePolicyUniqueByName(name));
		PolicyKey copy = policies().copyPolicy(first.getPolicyId(), 0, name + "-copy");
		assertArrayEquals(policy("/b"), policies().findPolicy(new PolicyRevisionKey(copy.getPolicyId(), 1)));
		policies().storePolicyName(new PolicyKey(copy.getPolicyId(), name + "-renamed", 0));
		assertEquals(name + "-renamed", policies().getPolicy(copy.getPolicyId()).getName());
		policies().deletePolicy(copy.getPolicyId());
		assertThrows(ServiceException.class, () -> policies().findLatestPolicyRevision(copy.getPolicyId(), 0, 0));
	}

	@Test
	void userPolicyFallsBackToGroupThenDefault() throws Exception {
		RemoteUserService users = remote(RemoteUserService.class);
		Group group = new Group();
		group.setName("policy-group-" + System.nanoTime());
		group = users.save(group);
		User user = new User();
		user.setUsername("policy-user-" + System.nanoTime());
		user.setGroup(group);
		user = users.save(user);
		PolicyKey groupPolicy = policies().storePolicy(new PolicyKey(0, "group", 0), policy("/group"), 1);
		PolicyKey userPolicy = policies().storePolicy(new PolicyKey(0, "user", 0), policy("/user"), 1);

		assertArrayEquals(policies().getDefaultPolicy(1), policies().findPolicyByUserName(user.getUsername(), 1));
		policies().associatePolicyToGroup(groupPolicy.getPolicyId(), group.getId());
		assertArrayEquals(policy("/group"), policies().findPolicyByUserName(user.getUsername(), 1));
		policies().associatePolicyToUser(userPolicy.getPolicyId(), user.getId());
		assertArrayEquals(policy("/user"), policies().findPolicyByUserName(user.getUsername(), 1));
		assertEquals(userPolicy, policies().findPolicyByUser(user.getId()));
	}

	@Test
	void schemasAndDefault() {
		assertThrows(ServiceException.class, () -> policies().storePolicySchema(new PolicySchemaKey(9), "<xs/>".getBytes()));
		assertThrows(ServiceException.class, () -> policies().findPolicySchemaByVersion("9"));
		assertEquals(1, policies().getActiveSchemaId());
		assertTrue(new String(policies().getDefaultPolicy(1), StandardCharsets.UTF_8).contains("<policy>"));
	}

	@Test
	void exportThenImportRoundTrip() throws Exception {
		PolicyKey key = policies().storePolicy(new PolicyKey(0, "exported", 0), policy("/x"), 1);
		byte[] export = policies().exportPolicies(List.of(key.getPolicyId()));
		int before = policies().findPolicies().size();
		policies().importPolicies(export, new String[] {"2020-01-02T03:04:05Z"}, new String[] {"2021-01-02T03:04:05Z"});
		assertEquals(before + 1, policies().findPolicies().size());
		PolicyKey imported = policies().findPolicies().stream().reduce((a, b) -> b).orElseThrow();
		assertArrayEquals(policy("/x"), policies().findPolicy(imported.getPolicyId(), 1));
		assertEquals(1577934245000L, policies().getPolicy(imported.getPolicyId()).getCreated().getTime());
	}
}
