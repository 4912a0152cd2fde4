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

	@Override
	public List<Server> saveServers(List<Server> serverList) {
		return servers.saveAll(serverList);
	}

	@Override
	public List<ServerGroup> saveServerGroups(List<ServerGroup> serverGroupList) {
		return serverGroups.saveAll(serverGroupList);
	}

	@Override
	public Server save(Server server) {
		return servers.save(server);
	}

	@Override
	public ServerGroup save(ServerGroup serverGroup) {
		return serverGroups.save(serverGroup);
	}

	@Override
	public List<Server> retrieveAllServers() {
		return servers.findAll();
	}

	@Override
	public List<Server> retrieveActiveServers() {
		return servers.findByActiveTrue();
	}

	@Override
	public Server retrieveServer(String serverName) {
		return servers.findByServerName(serverName);
	}

	@Override
	public ServerGroup retrieveServerGroup(String serverGroupName) {
		return serverGroups.findByServerGroupName(serverGroupName);
	}

	@Override
	public Server retrieveServer(int id) {
		return servers.findById(id).orElse(null);
	}

	@Override
	public ServerGroup retrieveServerGroup(int id) {
		return serverGroups.findById(id).orElse(null);
	}

	@Override
	public List<ServerGroup> retrieveAllServerGroups() {
		return serverGroups.findAll();
	}

	@Override
	public List<ServerGroup> retrieveActiveServerGroups() {
		return serverGroups.findByActiveTrue();
	}

	@Override
	public void delete(Server server) {
		servers.deleteById(server.getId());
	}

	@Override
	public void delete(ServerGroup serverGroup) {
		servers.leaveGroup(serverGroup);
		serverGroups.deleteById(serverGroup.getId());
	}

	@Override
	public void deleteServers(List<Server> serverList) {
		serverList.forEach(this::delete);
	}

	@Override
	public void deleteServerGroups(List<ServerGroup> serverGroupList) {
		serverGroupList.forEach(this::delete);
	}
}
