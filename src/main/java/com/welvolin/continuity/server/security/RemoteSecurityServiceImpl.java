/*
 * Looks up users, checks administrator credentials through the password encoder and the role set,
 * and links Active Directory names to local accounts.
 */
package com.welvolin.continuity.server.security;

import com.welvolin.continuity.core.domain.Role;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.server.user.UserRepository;
import java.util.Objects;
import lombok.RequiredArgsConstructor;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class RemoteSecurityServiceImpl implements RemoteSecurityService {

	private final UserRepository users;
	private final PasswordEncoder passwords;

	public User getUser(final String username) {
		return users.findByUsername(username);
	}

	public void authenticateAdministrator(final String username, final String password) {
		User user = users.findByUsername(username);
		// One exception covers an unknown user, a wrong password and a missing role; returning
		// normally means the check passed.
		if (user == null || !passwords.matches(password, user.getPassword()) || !user.getRoles().contains(Role.ADMINISTRATOR)) {
			throw new SecurityException("Not an administrator, or a wrong password: " + username);
		}
	}

	public String installActiveDirectoryUser(final String adUserName, final String localUserName) {
		// Reuses the local account with this name or starts a new one, then stores the directory
		// name on it and saves it.
		User user = Objects.requireNonNullElseGet(users.findByUsername(localUserName), User::new);
		user.setUsername(localUserName);
		user.setActiveDirectoryUserName(adUserName);
		return users.save(user).getUsername();
	}
}
