/*
 * Spring Data JPA repository for Group entities keyed by Integer; findByName returns null when no
 * group has that name.
 */
package com.welvolin.continuity.server.user;

import com.welvolin.continuity.core.domain.Group;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;

public interface GroupRepository extends JpaRepository<Group, Integer> {

	Group findByName(String name);

	List<Group> findByActiveTrue();

	List<Group> findByPolicyId(int policyId);
}
