/*
 * Spring Data repository for server groups, with derived lookups by group name and by a true
 * active flag.
 */
package com.welvolin.continuity.server.consolidation;

import com.welvolin.continuity.core.domain.ServerGroup;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ServerGroupRepository extends JpaRepository<ServerGroup, Integer> {

	ServerGroup findByServerGroupName(String serverGroupName);

	List<ServerGroup> findByActiveTrue();
}
