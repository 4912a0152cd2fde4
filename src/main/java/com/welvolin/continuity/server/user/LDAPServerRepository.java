/*
 * Spring Data JPA repository for LDAPServer entities; findByHost returns null when no server
 * matches.
 */
package com.welvolin.continuity.server.user;

import com.welvolin.continuity.core.domain.LDAPServer;
import org.springframework.data.jpa.repository.JpaRepository;

public interface LDAPServerRepository extends JpaRepository<LDAPServer, Integer> {

	LDAPServer findByHost(String host);
}
