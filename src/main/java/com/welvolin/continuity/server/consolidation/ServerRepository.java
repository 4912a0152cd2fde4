/*
 * Spring Data repository for servers, with derived name and active-flag queries and one bulk
 * update.
 */
package com.welvolin.continuity.server.consolidation;

import com.welvolin.continuity.core.domain.Server;
import com.welvolin.continuity.core.domain.ServerGroup;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ServerRepository extends JpaRepository<Server, Integer> {

	Server findByServerName(String serverName);

	List<Server> findByActiveTrue();

	/**
	 * The bulk JPQL update clears the group of every server in the given group. It bypasses the
	 * persistence context, so Server entities already loaded keep their old group in memory.
	 */
	@Modifying
	@Query("update Server s set s.group = null where s.group = ?1")
	void leaveGroup(ServerGroup group);
}
