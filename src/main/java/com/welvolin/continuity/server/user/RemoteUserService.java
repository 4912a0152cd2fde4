package com.welvolin.continuity.server.user;

import com.welvolin.continuity.core.domain.AgentExtendedMetaData;
import com.welvolin.continuity.core.domain.AgentMetaData;
import com.welvolin.continuity.core.domain.Group;
import com.welvolin.continuity.core.domain.LDAPServer;
import com.welvolin.continuity.core.domain.Role;
import com.welvolin.continuity.core.domain.SecureWipeStatus;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.domain.UserAccountInfo;
import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;
import com.welvolin.continuity.core.domain.event.FileBackupEvent;
import com.welvolin.continuity.core.domain.event.FileRestoreEvent;
import com.welvolin.continuity.core.domain.event.SessionEventReason;
import com.welvolin.continuity.core.domain.report.config.BandwidthSavingsDTO;
import com.welvolin.continuity.core.exceptions.stdexceptions.LDAPServerNotUniqueException;
import com.welvolin.continuity.core.exceptions.stdexceptions.ServiceException;
import com.welvolin.continuity.core.store.StoredFileTotal;
import com.welvolin.continuity.core.user.MultiUserEditFields;
import com.welvolin.continuity.core.user.UserErrorInfo;
import com.welvolin.continuity.core.user.UserHostProperties;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Remote interface for the User Service.
 * </p>
 *
 */
public interface RemoteUserService {

   /**
    * Each save overload returns the stored object; callers should use the returned instance rather
    * than the one passed in.
    */
   public Group save(final Group group);

   public User save(final User user);

   /**
    * Same as save(User) but also takes a failover server name.
    */
   public User save(final User user, final String failOverServer);

   /**
    * Throws LDAPServerNotUniqueException when the server clashes with an existing one, so callers
    * must handle duplicates.
    */
   public LDAPServer save(final LDAPServer ldapServer) throws LDAPServerNotUniqueException;

   public void delete(final LDAPServer ldapServer) throws ServiceException;

   /**
    * Installs a user from a username and password and returns a String result.
    */
   public String install(final String username, final String password);

   public void remove(final Group group);

   public void remove(final User user);

   /**
    * clear and clearUsers act on user accounts; clearUsers takes many ids in one call.
    */
   public void clear(final User user);

   public void clearUsers(final int[] userIds);

   public Collection retrieveGroups();

   public Collection retrieveActiveGroups();

   public Group retrieveGroup(final int id);

   /**
    * Array overload returns one Group per requested id, so callers can batch lookups.
    */
   public Group[] retrieveGroup(final int[] ids);

   public Group retrieveGroup(final String name) throws ServiceException;

   public User retrieveUser(final int id);

   public String[] retrieveRoles(final String username);

   public void grant(final User user, final Role role);

   /**
    * Grants by certificate bytes rather than by Role and may throw ServiceException.
    */
   public void grant(final User user, final byte[] certificate) throws ServiceException;

   /**
    * Revoke takes the role as a String while grant takes a Role object.
    */
   public void revoke(final User user, final String role) throws ServiceException;

   public User retrieveUser(final String username);

   public User retrieveUserByDistinguishedName(final String distinguishedName);

   /**
    * Returns users whose available quota falls below the given value.
    */
   public List<User> quotaAvailableBelow(final double quota);

   public List<Event> retrieveEvents(final int id);

   /**
    * Overloads narrow events by date range and, for the array form, by several users at once.
    */
   public List<Event> retrieveEvents(final int id, final Date from, final Date to);

   public List<Event> retrieveEvents(final int[] ids, final Date from, final Date to);

   /**
    * count limits how many of the latest backup events are returned.
    */
   public List<Event> retrieveLastBackups(final int id, final int count);

   /**
    * badFileId and startEventId are longs, unlike the int user ids.
    */
   public List<FileBackupEvent> retrieveFileBackupEventsByUser(final int id, final long badFileId);

   public List<FileRestoreEvent> retrieveFileRestoreEventsByUser(final int id, final long startEventId);

   public List<LDAPServer> retrieveLDAPServers();

   public List<User> retrieveAdministrators();

   public List<User> retrieveSecurityOfficers();

   public List<User> retrieveReporters();

   public List<User> retrieveManagers();

   public long countNonAdministrativeUsers();

   public List<User> retrieveByRole(final Role role);

   /**
    * updateAccountUsed sets the used amount outright; adjustAccountUsed applies a signed delta to
    * the current value, so a negative delta lowers it.
    */
   public void updateAccountUsed(final int id, final long used);

   public void updateAccountUsed(final int id, final StoredFileTotal total);

   public void adjustAccountUsed(final int id, final long delta);

   public void updateAccountStatus(final User user);

   /**
    * Size and used are reported as longs per user id.
    */
   public long getAccountSize(final int id);

   public long getAccountUsed(final int id);

   public boolean exists(final int id);

   public boolean exists(final User user);

   /**
    * Account info can be looked up either by pairing id or by user id.
    */
   public UserAccountInfo retrieveUserAccountInfo(final String pairingId);

   public UserAccountInfo retrieveUserAccountInfo(final int id);

   /**
    * Request, mark cleared and reset form the account clearing lifecycle; reset by id may throw
    * ServiceException while reset by pairing id does not.
    */
   public void requestUserAccountClearing(final int id);

   public void markUserAccountCleared(final int id);

   public void resetUserAccountClearing(final String pairingId);

   public void resetUserAccountClearing(final int id) throws ServiceException;

   /**
    * Returns the account status for the given user id as a boolean.
    */
   public boolean getAccountStatus(final int id);

   public void removeUserAttribute(final int id, final int key) throws ServiceException;

   /**
    * Array overload removes several attribute keys for one user in one call.
    */
   public void removeUserAttribute(final int id, final int[] keys) throws ServiceException;

   /**
    * Maps each agent version string to the number of users on it.
    */
   public Map<String, Integer> retrieveAgentVersionPerUserCountSummary();

   public long countUsers();

   public long countActiveUsers();

   public long countDeactivatedUsers();

   /**
    * Helper method to create an administrator user record.
    * @param user the user record to be created
    * @return the user created in the database
    */
   public User saveAdministrator(User user);

   /**
    * includeComputers controls whether computer entries are counted among active users.
    */
   List<User> listActiveUsers(boolean includeComputers);

   List<User> listEnabledUsers();

   List<User> listDisabledUsers();

   List<User> listUsers();

   List<Group> listGroups();

   /**
    * Count events matching the given filter.
    * 
    * @param eventType
    *           The event type or null
    * @param eventReasons
    *           The reason(s) or null
    * @param from
    *           The date to filter the events from, or null
    * @param until
    *           The date to filter the events until, or null
    * @param userIds
    *           The user ids to filter events, or null to return events for all users.
    */
   public abstract long countEvents(final EventType eventType, final SessionEventReason[] eventReasons, final Date from, final Date until, final List<Integer> userIds);

   /**
    * Count events matching the given filter.
    * 
    * @param eventType
    *           The event type or null
    * @param eventReasons
    *           The reason(s) or null
    * @param userIds
    *           The user ids to filter events, or null to return events for all users.
    */
   public abstract long countEvents(final EventType eventType, final SessionEventReason[] eventReasons, final List<Integer> userIds);

   /**
    * Returns the total bytes protected by users.
    * 
    * @param userIds
    *           The user ids to filter events, or null to return totals for all users.
    * @return The number of bytes.
    */
   public abstract long countTotalUserBytesProtected(final List<Integer> userIds);

   /**
    * Calculates the total bandwidth saved by users.
    * 
    * @param start
    *           The start of the period to calculate savings for, or null
    * @param end
    *           The end of the period to calculates savings for, or null
    * @param userIds
    *           The user ids to filter events, or null to return totals for all users.
    * @return The bandwidth savings.
    */
   public abstract BandwidthSavingsDTO countTotalBandwidthSavingsForPeriod(final Date start, final Date end, final List<Integer> userIds);

   /**
    * Establish a pairing, ie link a computer to the server.
    * 
    * @param username
    *           Name of the user.
    * @param pairingId
    *           Pairing id.
    * @param pairingKey
    *           Pairing key.
    */
   @Deprecated
   public abstract void establishPairing(final String username, final String pairingId, final String pairingKey);

   /**
    * Establish a pairing, ie link a computer to the server.
    * 
    * @param username
    *           Name of the user.
    * @param pairingId
    *           Pairing id.
    * @param agentMetaData
    *           Meta data for the agent
    */
   @Deprecated
   public abstract void establishPairing(final String username, final String pairingId, final AgentMetaData agentMetaData);

   /**
    * Establish a pairing, ie link a computer to the server.
    * 
    * @param username
    *           Name of the user.
    * @param pairingId
    *           Pairing id.
    * @param agentMetaData
    *           Meta data for the agent
    * @param extendedAgentMetaData
    *           Extended information for the agent
    */
   public abstract void establishPairing(final String username, final String pairingId, final AgentMetaData agentMetaData, final AgentExtendedMetaData extendedAgentMetaData);

   /**
    * Update user account settings
    */
   public abstract void editUser(final MultiUserEditFields userEditFields);

   /**
    * Declared here as well as on the security service; each interface has its own contract.
    */
   public void authenticateAdministrator(final String username, final String password);

   public abstract UserHostProperties getUserHostProperties(final int id);

   /**
    * Update user agent meta data.
    * @param id User id
    * @param pairingId The pairingkey
    * @param agentMetaData Updated information
    */
   @Deprecated
   public abstract void updateUserAgentMetaData(final int id, final String pairingId, final AgentMetaData agentMetaData);

   /**
    * Update user agent meta data.
    * @param username User name
    * @param pairingId The pairingkey
    * @param agentMetaData Updated information
    */
   @Deprecated
   public abstract void updateUserAgentMetaData(final String username, final String pairingId, final AgentMetaData agentMetaData);

   /**
    * Update an existing users agent extended meta data.
    * @param userId Id of the user
    * @param pairingId Pairing id of the user
    * @param agentMetaData Updated agent meta data
    * @param extendedAgentMetaData Updated agent extended meta data
    */
   public abstract void updateUserAgentExtendedMetaData(final int userId, final String pairingId, final AgentMetaData agentMetaData, final AgentExtendedMetaData extendedAgentMetaData);

   /**
    * Superseded by updateUserAgentExtendedMetaData, which carries version details in the metadata
    * objects.
    */
   @Deprecated
   public abstract void updateUserAgentVersionAndBuildId(final int id, final String agentVersion, final String agentBuildId) throws ServiceException;

   /**
    * Deprecated; may throw ServiceException when the update fails.
    */
   @Deprecated
   public abstract void updateUserComputerName(final int id, final String computerName) throws ServiceException;

   /**
    * Batch form of getUserHostProperties for a list of user ids.
    */
   public abstract List<UserHostProperties> getUserHostProperties(final List<Integer> userIds);

   /**
    * Get the checkpoint start id for the given pairing id.
    * @param pairingId the client pairing id
    * @return the checkpoint start id
    */
   public long getCheckpointStartId(String pairingId);

   /**
    * Returns only the most recent event for the user.
    */
   public Event retrieveLastEvent(final int userId);


   /**
    * Retrieving a list of users by passing in a list of user ids
    */
   public List<User> retrieveUsers(final Integer[] ids);
   
   /**
    * One flag applies the same enabled state to every listed id.
    */
   public void enableDisableUsers(final Integer[] ids, boolean enabled);

   /**
    * Returns per-user error details, so a batch edit can partly succeed.
    */
   public List<UserErrorInfo> editUsers(final List<MultiUserEditFields> fields);

   /**
    * Takes the ids to delete as a list rather than User objects.
    */
   public void removeUsers(List<Integer> deletableUserIds);

   /** 
    * Step 1 of the secure wipe process.
    * 
    * Requests that the user's agent and its data be securely erased.
    * @param userId
    */
   public SecureWipeStatus requestWipe(final int userId);

   /**
    * See: {@link RemoteUserService#requestWipe(int)}
    * @param user
    */
   public SecureWipeStatus requestWipe(final User user);

   /**
    * Requests that the user's access be revoked.
    * @param user
    */
   public SecureWipeStatus requestRevoke(final User user);

   /**
    * Requests that the user's access be revoked.
    * @param userId
    */
   public SecureWipeStatus requestRevoke(final int userId);

   /**
    * Cancel previous requests for both Wipe and Revoke operations.
    * @param user
    */
   public SecureWipeStatus cancelRequest(final User user);

   /**
    * Cancel previous requests for both Wipe and Revoke operations.
    * @param id
    */
   public SecureWipeStatus cancelRequest(final int id);

   /**
    * Return the current Wipe/Revoke status for the given user.
    * @param user
    */
   public SecureWipeStatus getUserWipeStatus(final User user);

   /**
    * Return the current Wipe/Revoke status for the given user id.
    * @param userId
    */
   public SecureWipeStatus getUserWipeStatus(final int userId);

   /**
    * Retrieves a pairingId given the associated userId.
    */
   public String getUserPairingId(final int id);

   /**
    * Records that the wipe request has been acknowledged.
    */
   public void acknowledgeWipe(final String pairingId, final String status);

   /**
    * Records that the revoke request has been acknowledged.
    */
   public void acknowledgeRevoke(final String pairingId, final String status);

   /**
    * Completes a previously requested wipe.
    */
   public void completeWipe(final String pairingId, final String status);

   /**
    * Completes a previously requested revoke.
    */
   public void completeRevoke(final String pairingId, final String status);

   /**
    * shouldWipe and shouldRevoke take the pairing id plus the agent-reported status and answer
    * whether the agent should act.
    */
   public boolean shouldWipe(final String pairingId, final String status);

   public boolean shouldRevoke(final String pairingId, final String status);

   /**
    * Retrieve all certificate files related to backup archive for user.
    */
   public File[] retrieveAllEFSEncryptionCertificateArchives(final int id);

   /**
    * Retrieve the latest certificate file related to backup archive for user.
    */
   public File retrieveLatestEFSEncryptionCertificateArchive(final int id);
}
