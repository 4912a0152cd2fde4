package com.welvolin.continuity.server.admin;

import com.welvolin.continuity.core.net.shared.ServerSessionSummary;
import com.welvolin.continuity.core.store.StorageSummary;
import com.welvolin.continuity.core.troubleshoot.ServerTroubleShootInfo;
import com.welvolin.continuity.server.dbbackup.BackupDerbyDatabaseException;

import java.io.File;

/**
 *	Server administration service remotely available.
 */
public interface RemoteAdminService {

	/**
	 * <p>
	 * Retrieves current summary of server session containing counters and StopWatches info useful for troubleshooting.
	 * This can be used only if {@link com.welvolin.continuity.core.prefs.SharedSwitches} counters are on
	 * </p>
	 *
	 * @return {@link com.welvolin.continuity.core.net.shared.ServerSessionSummary},  null if counters are off
	 */
	ServerSessionSummary getServerSessionSummary();

	/**
	 * <p>
	 * Retrieve server logs for diagnostics purposes. List of log files is placed in zip
	 * </p>
	 *
	 * @deprecated we now provide separate retrieval methods for server and agent logs
	 *
	 * @param millisecondsToLookBackFor - Amount of mills to look back in time for log files
	 *
	 * @return Array of log files
	 */
	@Deprecated
	File[] retrieveLogs(final int millisecondsToLookBackFor);

	/**
	 * <p>
	 * Retrieve server logs for diagnostics purposes. List of log files is placed in zip
	 * </p>
	 *
	 * @param millisecondsToLookBackFor - Amount of mills to look back in time for log files
	 *
	 * @return Array of log files
	 */
	File[] retrieveServerLogs(final int millisecondsToLookBackFor);

	/**
	 * <p>
	 * Retrieve agent logs for diagnostics purposes. List of log files is placed in zip
	 * </p>
	 *
	 * @param millisecondsToLookBackFor - Amount of mills to look back in time for log files. Null not required if {@code revisions} provided
	 * @param revisions - An array of {@code AgentServerRevision#getRevisionId()} to retrieve
	 *
	 * @return Array of log files
	 */
	File[] retrieveAgentLogs(final Integer millisecondsToLookBackFor, final Integer[] revisions);

	/**
	 * This method retrieves information useful for troubleshooting
	 *
	 * @return {@code ServerTroubleShootInfo} - diagnostic data object
	 */
	ServerTroubleShootInfo getTroubleShootInfo();

	/**
	 * <p>
	 * Gets the containers database directory
	 * If container database directory resides on shared drive the returned value may be null
	 * </p>
	 *
	 * @return File of location of the {@link com.welvolin.continuity.core.prefs.UserPreferences#CONTAINERS_DATABASE_DIR}
	 */
	File getContainersDatabaseDirectory();

	/**
	 * <p>
	 * Gets the containers data directory
	 * </p>
	 *
	 * @return {@code File} of location of the {@link com.welvolin.continuity.core.prefs.UserPreferences#CONTAINERS_DATA_DIR}
	 */
	File getContainersDataDirectory();

	/**
	 * <p>
	 * Gets the amount of disk free space available in the containers data directory
	 * </p>
	 *
	 * @return {@code long} The number of bytes available on file the partition
	 */
	long getAvailableContainersDataFreeSpace();

	/**
	 * <p>
	 * Gets the amount of disk free space available in the containers database directory
	 * </p>
	 *
	 * @return {@code long} The number of bytes available on file the partition
	 */
	long getAvailableContainersDatabaseFreeSpace();

	/**
	 * <p>Returns the amount of disk space that is reserved on server shared drives and is used by
	 *  server to exclude agent operations. This method is to be called by agents.</p>
	 *
	 * @return {@code long} The number of bytes available on file the partition
	 */
	long getServerReservedDiskSpace();

	/**
	 * <p> Is server store directory on the same disk partition as the other server shared folders? </p>
	 *
	 * @return {@code boolean} true if all server shares are on the same disk partition
	 */
	boolean isSamePartitionForContainersAndDatabase();

	/**
	 * <p>Blocks new server sessions. Existing sessions are not interrupted</p>
	 * <p>Block server call is expected to be made at the beginning of most server maintenance
	 * workflows</p>
	 * <p>Typically block server call is followed by unblock call (usually in finally block) which
	 * allows new sessions</p>
	 * <p>Invoking block() call method sets the {@link com.welvolin.continuity.core.net.shared.SharedSwitches#SERVER_BLOCKED} block</p>
	 *
	 * @see #unblockServerSessions()
	 */
	void blockServerSessions();

	/**
	 * <p>Unblocks server for new sessions</p>
	 *
	 * @see #blockServerSessions()
	 */
	void unblockServerSessions();

	/**
	 * <p>Checks if server is blocked for new sessions</p>
	 *
	 * @see #blockServerSessions()
	 * @see com.welvolin.continuity.core.net.shared.SharedSwitches#SERVER_BLOCKED
	 *
	 * @return {@code boolean} true if server is blocked
	 */
	boolean isServerBlocked();

	/**
	 * <p>Check if server is available</p>
	 *
	 * @deprecated TODO: This message is subject to be replaced by {@code NetworkfailureException}
	 * 	which are thrown when server connection can not be established
	 *
     * @return {@code boolean} true server is responsive
     */
	@Deprecated
	boolean isServerConnectionAvailable();

	/**
	 * <p>Provides server secure port for currently active services</p>
	 *
	 * @return Secure port of this service
	 * @throws com.welvolin.continuity.core.exceptions.stdexceptions.SecureServerNotRunningException when secure port is not available
	 */
	int getSecurePort();

	/**
	 * <p>Provides server unsecure port for currently active services</p>
	 *
	 * @return Unsecure port of this service
     * @throws com.welvolin.continuity.core.exceptions.stdexceptions.SecureServerNotRunningException when unsecure port is not available
     */
	int getUnsecurePort();

	/**
	 * <p>Schedules hot copy backup</p>
	 *
	 * @see com.welvolin.continuity.server.dbbackup.BackupUtil
	 */
	void scheduleServerDatabasesHotCopy();

	/**
	 * <p>Execute ad-hoc hot copy backup</p>
	 *
	 * @throws BackupDerbyDatabaseException if database backup fails
	 * @see com.welvolin.continuity.server.dbbackup.BackupUtil
	 */
	void runServerDatabasesHotCopy() throws BackupDerbyDatabaseException;

	/**
	 * <p>Retrieve information about server status, storage, and contributions from agents.</p>
	 *
	 * @see StorageSummary
	 *
	 * @return {@linkplain StorageSummary}
	 */
	StorageSummary getStorageSummary();

	/**
	 * <p>Schedules disk reclaim</p>
	 *
	 * @see com.welvolin.continuity.server.diskspace.ReclaimDiskspaceManager
	 */
	void scheduleReclaimDiskspace();

	/**
	 * <p>Executes disk reclaim</p>
	 *
	**/
	void runReclaimDiskspace();
}
