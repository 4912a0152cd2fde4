/*
 * Transactional facade over the server and server group repositories: batch and single saves,
 * lookups by id or name, active-only lists and deletes. Lookups by id return null when nothing
 * matches.
 */
package com.welvolin.continuity.server.consolidation;

import com.welvolin.continuity.core.domain.Server;
import com.welvolin.continuity.core.domain.ServerGroup;
import java.util.List;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class RemoteServerConsolidationServiceImpl implements RemoteServerConsolidationService {

	private final ServerRepository servers;
	private final ServerGroupRepository serverGroups;

	public List<Server> saveServers(List<Server> serverList) {
		return servers.saveAll(serverList);
	}

	public List<ServerGroup> saveServerGroups(List<ServerGroup> serverGroupList) {
		return serverGroups.saveAll(serverGroupList);
	}

	public Server save(Server server) {
		return servers.save(server);
	}

	public ServerGroup save(ServerGroup serverGroup) {
		return serverGroups.save(serverGroup);
	}

	public List<Server> retrieveAllServers() {
		return servers.findAll();
	}

	public List<Server> retrieveActiveServers() {
		return servers.findByActiveTrue();
	}

	/**
	 * Name lookups are derived single-result queries, so a name matching several rows makes Spring
	 * Data throw instead of picking one.
	 */
	public Server retrieveServer(String serverName) {
		return servers.findByServerName(serverName);
	}

	public ServerGroup retrieveServerGroup(String serverGroupName) {
		return serverGroups.findByServerGroupName(serverGroupName);
	}

	public Server retrieveServer(int id) {
		return servers.findById(id).orElse(null);
	}

	public ServerGroup retrieveServerGroup(int id) {
		return serverGroups.findById(id).orElse(null);
	}

	public List<ServerGroup> retrieveAllServerGroups() {
		return serverGroups.findAll();
	}

	public List<ServerGroup> retrieveActiveServerGroups() {
		return serverGroups.findByActiveTrue();
	}

	/**
	 * Deletes by id, so only the entity's id needs to be set.
	 */
	public void delete(Server server) {
		servers.deleteById(server.getId());
	}

	/**
	 * Member servers are detached with a bulk update before the group row is deleted, so no server
	 * keeps pointing at the removed group. Both steps run in this method's transaction.
	 */
	public void delete(ServerGroup serverGroup) {
		servers.leaveGroup(serverGroup);
		serverGroups.deleteById(serverGroup.getId());
	}

	/**
	 * Each server is deleted through the single-item method.
	 */
	public void deleteServers(List<Server> serverList) {
		serverList.forEach(this::delete);
	}

	/**
	 * Each group goes through the single-item method, so its servers are detached first.
	 */
	public void deleteServerGroups(List<ServerGroup> serverGroupList) {
		serverGroupList.forEach(this::delete);
	}
}
