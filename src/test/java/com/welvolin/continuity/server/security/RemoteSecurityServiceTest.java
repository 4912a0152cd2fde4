package com.welvolin.continuity.server.security;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.server.RemoteServiceTest;
import com.welvolin.continuity.server.user.RemoteUserService;
import org.junit.jupiter.api.Test;

class RemoteSecurityServiceTest extends RemoteServiceTest {

	@Test
	void administratorsAuthenticateAndOthersAreRefused() {
		RemoteSecurityService security = remote(RemoteSecurityService.class);
		RemoteUserService users = remote(RemoteUserService.class);
		User administrator = new User();
		administrator.setUsername("admin-" + System.nanoTime());
		administrator.setPassword("right");
		users.saveAdministrator(administrator);
		String plain = users.install("plain-" + System.nanoTime(), "right");

		assertDoesNotThrow(() -> security.authenticateAdministrator(administrator.getUsername(), "right"));
		assertThrows(SecurityException.class, () -> security.authenticateAdministrator(administrator.getUsername(), "wrong"));
		assertThrows(SecurityException.class, () -> users.authenticateAdministrator(plain, "right"));
		assertThrows(SecurityException.class, () -> security.authenticateAdministrator("nobody-" + plain, "right"));
	}

	@Test
	void activeDirectoryUsersAreInstalledLocally() {
		RemoteSecurityService security = remote(RemoteSecurityService.class);
		String local = "local-" + System.nanoTime();
		assertEquals(local, security.installActiveDirectoryUser("CORP\\" + local, local));
		assertEquals("CORP\\" + local, security.getUser(local).getActiveDirectoryUserName());
	}
}
