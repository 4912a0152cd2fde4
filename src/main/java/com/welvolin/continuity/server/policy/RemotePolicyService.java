package com.welvolin.continuity.server.policy;

import com.welvolin.continuity.core.domain.policy.Policy;
import com.welvolin.continuity.core.domain.policy.PolicyGroupKey;
import com.welvolin.continuity.core.domain.policy.PolicyKey;
import com.welvolin.continuity.core.domain.policy.PolicyRevisionKey;
import com.welvolin.continuity.core.domain.policy.PolicySchemaKey;
import com.welvolin.continuity.core.domain.policy.PolicyUserKey;
import com.welvolin.continuity.core.exceptions.stdexceptions.ServiceException;

import java.util.Collection;
import java.util.List;

/**
 * <p>Service exposing commands related to policy CRUD</p>
 */
public interface RemotePolicyService {

    /**
     * <p>Uses supplied PolicyKey to store the next revision of the policy to the database.</p>
     *
     * <p>Before storing the policy, the method allocates the identifier for the policy to be stored. Although this
     * may seem wasteful, ensuring uniqueness at the point where the policy is being stored is better than taking
     * the chance on both the client and server managing the uniqueness of every policy being added to the system</p>
     *
     * @param key Existing or new PolicyKey identifying the policy
     * @param policyContent The data that makes up the policy revision
     * @return PolicyKey the key pointing to the stored policy revision
     */
    public PolicyKey storePolicy(PolicyKey key, byte[] policyContent, int schemaVersion);

    /**
     * Copies the policy to the new name ensuring the last revision from the old policy
     * is copied into the new policy
     * @param sourceId
     * @param destinationId
     * @param name
     * @return The revised PolicyKey
     */
    public PolicyKey copyPolicy(int sourceId, int destinationId, String name);

    /**
     * <p>Updates the policy identified by name. This method is used where a user has changed the name of the policy
     * and performs this action outside of a commit to a policy. Therefore this method does not update the policy
     * content, just the name</p>
     *
     * <p>In order to retain the key, the policy name is updated and stored back to the database as the key</p>
     *
     * @param key
     */
    public void storePolicyName(PolicyKey key);

    /**
     * <p>Updates the associations to policies in the database to map to retained policy</p>
     *
     * @param retainedPolicyId
     * @param groupIds
     * @return PolicyKey the key representing the retained policy
     */
    public PolicyKey associatePolicyToGroups(int retainedPolicyId, int[] groupIds);

    /**
     * <p>Updates the associations to policies in the database to map to retained policy</p>
     *
     * @param retainedPolicyId
     * @param groupId
     * @return PolicyKey the key representing the retained policy
     */
    public PolicyKey associatePolicyToGroup(int retainedPolicyId, int groupId);

    /**
     * <p>Updates the associations to policies in the database to map to retained policy</p>
     *
     * @param retainedPolicyId
     * @param userIds
     * @return PolicyKey the key representing the retained policy
     */
    public PolicyKey associatePolicyToUsers(int retainedPolicyId, int []userIds);

    /**
     * <p>Updates the associations to policies in the database to map to retained policy</p>
     *
     * @param retainedPolicyId
     * @param userId
     * @return PolicyKey the key representing the retained policy
     */
    public PolicyKey associatePolicyToUser(int retainedPolicyId, int userId);

    /**
     * <p>Retrieves the schema id for the active policy schema</p>
     *
     * @return int the active policy schema identifier
     */
    public int getActiveSchemaId();

    /**
     * <p>Retrieve the policy content identified by the supplied policy and revision</p>
     *
     * @param policyId
     * @param revision the revision to retrieve
     *
     * @return <code>byte[]</code> the content of the policy file as XML
     */
    public byte[] findPolicy(int policyId, int revision);
    
    /**
     * Returns policy content as bytes for the given schema version, while the no-argument overload
     * returns only a PolicyKey. Choose the overload by whether content or a key is needed.
     */
    public byte[] getDefaultPolicy(int schemaVersion);
    
    /**
     * {@link com.welvolin.continuity.core.domain.policy.Policy}s are the domain entity used to tie revisions of policy together
     * @return the key representing the default policy
     */
    public PolicyKey getDefaultPolicy();

    /**
     * <p>Retrieves a collection of the names and ids of policies for the installed schema. This will be used
     *  in the management of policy selection and naming</p>
     *
     * @return a collection of {@link PolicyKey} summarising the policy
     */
    public Collection<PolicyKey> findPolicies();

    /**
     * <p>Finds the set of groups associated with the specified policy</p>
     *
     * @param policyId
     * @return the list {@link PolicyGroupKey} representing the key for the groups associated with the policy
     */
    public Collection<PolicyGroupKey> findGroupsByPolicy(int policyId);

    /**
     * <p>Finds the policy associated with the specified group (if any)</p>
     *
     * @param groupId
     * @return the {@link PolicyKey} representing the key for the policy
     */
    public PolicyKey findPolicyByGroup(int groupId);

    /**
     * <p>Finds the set of users associated with the specified policy</p>
     *
     * @param policyId
     * @return the list {@link PolicyUserKey} representing the key for the users associated with the policy
     */
    public Collection<PolicyUserKey> findUsersByPolicy(int policyId);

    /**
     * <p>Finds the policy associated with the specified user (if any)</p>
     *
     * @param userId
     * @return the {@link PolicyKey} representing the key for the policy
     */
    public PolicyKey findPolicyByUser(int userId);

    /**
     * <p>Deletes the specified policy if found</p>
     *
     * @param policyId
     */
    public void deletePolicy(int policyId);

    /**
     * <p>Retrieves the latest revision number for the policy</p>
     *
     * @param policyId identifies the policy
     * @param revision on return should contain the latest revision stored
     *
     * @return <code>int</code> the next revision number for the specified policy
     */
    public int storeNextRevisionNumber(final int policyId, int revision);

    /**
     * <p>Retrieves the policy content associated with specified user. The user is identified by the specified
     * user name. If no policy association has been made to the user name, then the default policy is returned</p>
     *
     * @param userName identifier for the user
     * @param schemaId identifies schema version
     * @return the XML representing the content of the policy
     */
    public byte[] findPolicyByUserName(final String userName, final int schemaId);

    /**
     * <p>Retrieves the policy content identified by the supplied policy revision</p>
     *
     * @param revisionKey identifies a policy revision
     * @return the XML representing the content of the policy
     */
    public byte[] findPolicy(PolicyRevisionKey revisionKey);

    /**
     * Retrieves the policy revision using the surrogate number
     *
     * @param policyNumber
     * @return PolicyRevisionKey a wrapper for a minimal set of policy data
     */
    public PolicyRevisionKey findLatestPolicyRevision(final String policyNumber, final int revision);

    /**
     * Finds the latest revision of a policy associated with a group & user
     * @param policyId
     * @param revision the revision to retrieve
     * @param userId
     * @return PolicyRevisionKey a wrapper for a minimal set of policy data
     * @throws ServiceException if the policy revision cannot be retrieved
     */
    public PolicyRevisionKey findLatestPolicyRevision(final int policyId, final int revision, final int userId) throws ServiceException;



    /**
     * <p>Persists the supplied policy schema</p>
     *
     * @param schemaKey identifies the schema
     * @param schemaContent XSD defining schema for policy files
     */
    public PolicySchemaKey storePolicySchema(PolicySchemaKey schemaKey, byte[] schemaContent) throws ServiceException;

    /**
     * <p>Retrieves the XSD content of the identified schema</p>
     *
     * @param version identifies the schema content to return
     * @return the content of the identified schema
     */
    public byte[] findPolicySchemaByVersion(String version) throws ServiceException;

    /**
     * <p>Method to retrieve all persisted policy at server</p>
     *
     * @param policyIds the requested policy ids to export, if null then export all
     * @return the exported policies
     */
    public byte[] exportPolicies(List<Integer> policyIds) throws ServiceException;

    /**
     * <p>Method to retrieve a specific policy with latest revision</p>
     *
     * @param policyId
     * @return the policy
     */
    public Policy getPolicy(int policyId);

    /**
     * <p>Method to import and persist a single version of policy</p>
     *
     * @param content the content of the policy to be persisted, must validate with schema version
     * @param originalDates the original created dates to be the same as the policy file when imported
     * @param lastModifiedDates the original last modified dates to be the same as the policy file when imported
     */
    public void importPolicies(byte[] content, String[] originalDates, String[] lastModifiedDates);

    /**
     * <p>Validates that the policy with the given name does not already exist. This can be used to check
     * that any other policies do not already exist with the name and user info checks performed by other methods
     * are valid. This means a name can only be used once for all policies.</p>
     * 
     * @param name - The policy name to be validated
     * @return boolean true if unique, false is not unique
     */
    public boolean validatePolicyUniqueByName(String name);

    /**
     * <p>Creates and stores the default policy to the database</p>
     *
     */
    public void createDefaultPolicies();

}
