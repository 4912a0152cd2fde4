/*
 * Spring Data JPA repository for User entities, combining derived finders with JPQL queries for
 * quota, storage sums, version counts and group detachment. Single-user finders return null when
 * nothing matches.
 */
package com.welvolin.continuity.server.user;

import com.welvolin.continuity.core.domain.Group;
import com.welvolin.continuity.core.domain.Role;
import com.welvolin.continuity.core.domain.User;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface UserRepository extends JpaRepository<User, Integer> {

	User findByUsername(String username);

	User findByDistinguishedName(String distinguishedName);

	User findByPairingId(String pairingId);

	List<User> findByRolesContaining(Role role);

	List<User> findByEnabled(boolean enabled);

	List<User> findByActiveTrue();

	List<User> findByActiveTrueAndComputerFalse();

	long countByActive(boolean active);

	long countByRolesIsEmpty();

	/**
	 * Free fraction is (size - used) / size; multiplying by 1.0 forces decimal division, and
	 * accountSize > 0 avoids dividing by zero. Size 1000 and used 950 give 0.05, which is below a
	 * quota of 0.1.
	 */
	@Query("select u from User u where u.accountSize > 0 and (u.accountSize - u.accountUsed) * 1.0 / u.accountSize < ?1")
	List<User> findByQuotaAvailableBelow(double quota);

	/**
	 * coalesce turns the empty-set sum into 0 instead of null.
	 */
	@Query("select coalesce(sum(u.accountUsed), 0) from User u")
	long sumAccountUsed();

	@Query("select coalesce(sum(u.accountUsed), 0) from User u where u.id in ?1")
	long sumAccountUsed(List<Integer> ids);

	@Query("select u.agentMetaData.agentVersion, count(u) from User u where u.agentMetaData.agentVersion is not null"
			+ " group by u.agentMetaData.agentVersion")
	List<Object[]> countByAgentVersion();

	/**
	 * A bulk JPQL update that bypasses already loaded entities; remove(Group) runs it before
	 * deleting the group.
	 */
	@Modifying
	@Query("update User u set u.group = null where u.group = ?1")
	void leaveGroup(Group group);

	List<User> findByPolicyId(int policyId);
}
