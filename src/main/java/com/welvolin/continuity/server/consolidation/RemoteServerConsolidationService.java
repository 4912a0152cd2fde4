package com.welvolin.continuity.server.consolidation;

import com.welvolin.continuity.core.domain.Server;
import com.welvolin.continuity.core.domain.ServerGroup;

import java.util.List;

/**
 *  Service handling CRUD operations for server consolidation stuff
 */
public interface RemoteServerConsolidationService {

	/**
	 * <p>Save consolidation servers</p>
	 *
 	 * @param serverList - List of servers to be persisted
	 * @return List of stored servers
	 */
	List<Server> saveServers(final List<Server> serverList);

	/**
	 * <p>Save consolidation server groups</p>
	 *
	 * @param serverGroupList - List of servers to be persisted
	 * @return List of stored server groups
	 */
	List<ServerGroup> saveServerGroups(final List<ServerGroup> serverGroupList);

	/**
	 * <p>Save consolidation server</p>
	 *
 	 * @param server - Server to be persisted
	 * @return Server persisted in server database
	 */
	Server save(final Server server);

	/**
	 * <p>Save consolidation server groups</p>
	 *
	 * @param serverGroup - Server group to be persisted
	 * @return Server group persisted in server database
	 */
	ServerGroup save(final ServerGroup serverGroup);

	/**
	 * <p>Retrieve all consolidation servers</p>
	 *
	 * @return All consolidation servers
	 */
	List<Server> retrieveAllServers();

	/**
	 * <p>Retrieve all active consolidation servers</p>
	 *
	 * @return All active consolidation servers
	 */
	List<Server> retrieveActiveServers();

	/**
	 *
	 * @param serverName (@code Server#getServerName} as natural key
	 * @return Server retrieved from server database
	 */
	Server retrieveServer(final String serverName);

	/**
	 *
	 * @param serverGroupName (@code ServerGroup#getServerGroupName} as natural key
	 * @return Server group retrieved from server database
	 */
	ServerGroup retrieveServerGroup(final String serverGroupName);

	/**
	 *
	 * @param id Server id used as surrogate key in database
	 * @return Server retrieved from server database
	 */
	Server retrieveServer(final int id);

	/**
	 *
	 * @param id Server group id used as surrogate key in database
	 * @return Server group retrieved from server database
	 */
	ServerGroup retrieveServerGroup(final int id);

	/**
	 * @return List of consolidation server groups
	 */
	List<ServerGroup> retrieveAllServerGroups();

	/**
	 * @return List of active consolidation server groups
	 */
	List<ServerGroup> retrieveActiveServerGroups();

	/**
	 * <p>Delete server</p>
	 *
	 * @param server Server to be removed from server database
	 */
	void delete(final Server server);

	/**
	 * <p>Delete server group</p>
	 *
	 * @param serverGroup Server group to be removed from server database
	 */
	void delete(final ServerGroup serverGroup);

	/**
	 * <p>Deletes servers</p>
	 *
	 * @param servers List of servers to be removed from server database
	 */
	void deleteServers(final List<Server> servers);

	/**
	 * <p>Delete server groups</p>
	 *
	 * @param serverGroups List of server groups to be removed from server database
	 */
	void deleteServerGroups(final List<ServerGroup> serverGroups);
}
