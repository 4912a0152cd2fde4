package com.welvolin.continuity.server.security;

import com.welvolin.continuity.core.domain.User;

/**
 * Security operations exposed to remote callers for user lookup and administrator sign-in.
 */
public interface RemoteSecurityService {

/**
    * Retrieve a user given a valid username.
    * 
    * @param username The username of the user to retrieve
    */
   public User getUser(String username);
   
   /**
    * Declares no checked exception, so any rejection must surface as an unchecked exception or a
    * silent return.
    */
   public void authenticateAdministrator(String username, String password);

   /**
    * Install a new user in the local security system.
    * @param adUserName AD User name
    * @param localUserName Local user name
    */
   public String installActiveDirectoryUser(String adUserName, String localUserName);
}
