package com.welvolin.continuity.server.consolidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvolin.continuity.core.domain.Server;
import com.welvolin.continuity.core.domain.ServerGroup;
import com.welvolin.continuity.server.RemoteServiceTest;
import java.util.List;
import org.junit.jupiter.api.Test;

class RemoteServerConsolidationServiceTest extends RemoteServiceTest {

	@Test
	void serversAndGroups() {
		RemoteServerConsolidationService consolidation = remote(RemoteServerConsolidationService.class);
		ServerGroup group = new ServerGroup();
		group.setServerGroupName("group-" + System.nanoTime());
		group = consolidation.saveServerGroups(List.of(group)).get(0);
		Server server = new Server();
		server.setServerName("server-" + System.nanoTime());
		server.setActive(false);
		server.setGroup(group);
		server = consolidation.save(server);

		assertEquals(server, consolidation.retrieveServer(server.getServerName()));
		assertEquals(group, consolidation.retrieveServerGroup(group.getId()));
		assertFalse(consolidation.retrieveActiveServers().contains(server));
		assertTrue(consolidation.retrieveActiveServerGroups().contains(group));
		consolidation.deleteServerGroups(List.of(group));
		assertNull(consolidation.retrieveServer(server.getId()).getGroup());
		consolidation.deleteServers(List.of(server));
		assertFalse(consolidation.retrieveAllServers().contains(server));
	}
}
