package com.welvolin.continuity.server.key;

import com.welvolin.continuity.core.domain.KeyRing;
import com.welvolin.continuity.core.domain.ServerPolicy;
import com.welvolin.continuity.core.domain.User;

import java.security.PrivateKey;

/**
 * <p>Service used for communications between server and client for exchanging key ring stuff</p>
 */
public interface RemoteKeyService {

    /**
     * <p>Server setup includes key ring initialization and generation of master key for secure comms</p>
     *
     * @param policy - ServerPolicy to be persisted
     * @param securityOfficer - To be granted with security officer role and owner of initial set of keys
     * @param securityOfficerEncryptionSecrets - Password
     *
     * @return ServerPolicy - set with new user if invoked from the gui
     */
    ServerPolicy setupServer(ServerPolicy policy, User securityOfficer, String securityOfficerEncryptionSecrets);

    /**
     * @deprecated replaced by {@link #initialiseKeyManagementNew(com.welvolin.continuity.core.domain.ServerPolicy, com.welvolin.continuity.core.domain.User, String)}
     *
     * <p>Manual key management initialization and generation of master key for secure comms</p>
     *
     * @param serverPolicy - ServerPolicy to be persisted
     * @param securityOfficer - To be granted with security officer role and owner of initial set of keys
     * @param securityOfficerEncryptionSecrets - Password
     */
    @Deprecated
    void initialiseKeyManagement(ServerPolicy serverPolicy, User securityOfficer, String securityOfficerEncryptionSecrets);

    /**
     * @deprecated Security officer will be identified automatically by the first spider job
     * <p>Manual key management initialization and generation of master key for secure comms</p>
     *
     * @param serverPolicy - ServerPolicy to be persisted
     * @param securityOfficer - To be granted with security officer role and owner of initial set of keys
     * @param securityOfficerEncryptionSecrets - Password
     *
     *
     * @return ServerPolicy
     */
    @Deprecated
    ServerPolicy initialiseKeyManagementNew(ServerPolicy serverPolicy, User securityOfficer, String securityOfficerEncryptionSecrets);

    /**
     * <p>Changes the key ring master key, requires old password, works only with service provider</p>
     *
     * @param securityOfficer - User to be granted with security officer role and owner of initial set of keys
     * @param oldEncryptionSecrets - Old password
     * @param newEncryptionSecrets - New password
     *
     */
    void changeMasterKey(User securityOfficer, String oldEncryptionSecrets, String newEncryptionSecrets);

    /**
     * <p>Entrust the private key of the user calling this method</p>
     *
     * @param privateKeyOwner - The user for whose key is being stored
     * @param privateKey - The key to be entrusted
     * @param encryptionUser - Who the key will be entrusted with
     *
     */
    void entrustPrivateKey(User privateKeyOwner, PrivateKey privateKey, String encryptionUser);

    /**
     * <p>Entrust private or shared key of the user calling this method or of another user. To be called only
     * by the key owner or security officer. Key owner can entrust private and shared keys.</p>
     *
     * @param keyOwner user who owns the key
     * @param keyName name of the key
     * @param encryptionUser user who key will be entrusted with
     */
    void entrustPrivateKey(User keyOwner, String keyName, User encryptionUser, String password, boolean entrustAutomatically);

    /**
     * <p>Retrieve keys, requires master password</p>
     *
     * @param keyRingPassword - Password
     * @param owner - The owner of the key requested
     *
     * @return KeyRing - the key ring
     */
    KeyRing retrieveKeyRing(String keyRingPassword, String owner);


    /**
     * @deprecated replaced by {@link #checkIn(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)}
     *
     * Check In request to be made to generate data key and retrieve keyring from the database
     *
     * @param keyRingPassword - Password
     * @param owner - The owner of the key requested
     * @param privateKeyName - The id/name of the private key to be checked out along with the keyring
     * @param sharedKeyName - The id/name of the shared key to be checked out along with the keyring
     *
     * @return KeyRing - the key ring
     */
    @Deprecated
    public KeyRing checkIn(final String keyRingPassword, final String owner,
    					   final String privateKeyName, final String sharedKeyName);
    
    /**
     * 
     * Check In request to be made from client side: to generate data ekey and retrieve keyring from the database
     *
     * @param keyRingPassword - Password
     * @param keyRingOwner - The owner of the private keyring requested
     * @param privateKeyName - The id/name of the private key to be checked out along with the keyring
     * @param privateKeyPassword - Password with which the requested private key is protected
     * @param sharedKeyName - The id/name of the shared key to be checked out along with the keyring
     *
     * @return KeyRing
     */
    public KeyRing checkIn(final String keyRingPassword, 
    			final String keyRingOwner, String privateKeyName, 
    			String privateKeyPassword, final String sharedKeyName);
    
 
    /**
     *
     * Entrusted key retrieval, supports retrieval of private and shared keys
     *
     * @param privateKeyOwner - The user whose key we're requesting
     * @param clientUser - The user requesting the key
     * @param clientPlainPassword - Password of the requesting user
     *
     * @return String - base64 key
     */
    public String checkOut(final User privateKeyOwner, final User clientUser, final String clientPlainPassword);

    /**
     *
     * Method for retrieving key ring latest version.
     *
     * @param masterPassword - The password of this key ring
     * @param keyRingName - The id/name of the key ring
     *
     * @return long - version of key ring.
     *
     */
    public long retrieveKeyRingVersion(String masterPassword, String keyRingName);
    
    /**
     *
     * Method for retrieving client master encryption key
     *
     * @param clientUser
     * @param rsaKeyRingPassword
     * @param clientPlainPassword
     */
    String checkOutEncryptionKey(final String clientUser, final String rsaKeyRingPassword, final String clientPlainPassword);

    /**
     *
     * Method for getting first available date encryption key (typically be called by security officer)
     *
     * @param rsaKeyRingPassword
     * @param clientPlainPassword
     */
    String checkOutEncryptionKey(final String rsaKeyRingPassword, final String clientPlainPassword);

    /**
     * <p>Checks whether security officer has been allocated to the server</p>
     *
     * @return true if a security officer has been allocated, false otherwise
     */
    boolean hasSecurityOfficer();

    /**
     * <p>
     * Restore user so it is granted the {@link com.welvolin.continuity.core.domain.UserRole#ROLE_SECURITY_OFFICER} in the database.
     * This is done on existing user or newly created user.
     * </p>
     *
     * @param user the user to be granted the role
     * @param password the database password
     */
    void grantSecurityOfficerRoleForRestore(final User user, final String password);

}
