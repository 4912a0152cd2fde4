/*
 * Stores policy schemas by version; findActiveVersion returns the highest stored version, or 0
 * when none is stored.
 */
package com.welvolin.continuity.server.policy;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface PolicySchemaRepository extends JpaRepository<PolicySchema, Integer> {

	@Query("select coalesce(max(s.version), 0) from PolicySchema s")
	int findActiveVersion();
}
