/*
 * Spring Data repository for policy rows, where each row is one revision of a policy id. The
 * derived finders select rows by policy id, schema version and highest revision number.
 */
package com.welvolin.continuity.server.policy;

import com.welvolin.continuity.core.domain.policy.Policy;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface PolicyRepository extends JpaRepository<Policy, Long> {

	Policy findByPolicyIdAndRevision(int policyId, int revision);

	Policy findFirstByPolicyIdOrderByRevisionDesc(int policyId);

	Policy findFirstByPolicyIdAndSchemaVersionOrderByRevisionDesc(int policyId, int schemaVersion);

	boolean existsByName(String name);

	void deleteByPolicyId(int policyId);

	/**
	 * For each policy id, keeps only the row whose revision equals that id's highest revision,
	 * ordered by policy id.
	 */
	@Query("select p from Policy p where p.revision = (select max(q.revision) from Policy q where q.policyId = p.policyId)"
			+ " order by p.policyId")
	List<Policy> findLatestRevisions();

	/**
	 * Returns 0 when no policy exists, so a caller adding 1 gets 1.
	 */
	@Query("select coalesce(max(p.policyId), 0) from Policy p")
	int findMaxPolicyId();

	@Modifying
	@Query("update Policy p set p.name = ?2 where p.policyId = ?1")
	void rename(int policyId, String name);
}
