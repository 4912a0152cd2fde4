package com.welvolin.continuity.server.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2 hashes of user passwords, kept as {@code salt:hash} in Base64.
 */
public final class PasswordHash {

	private PasswordHash() {
	}

	public static String hash(final String password) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(pbkdf2(password, salt));
	}

	public static boolean matches(final String password, final String hash) {
		if (password == null || hash == null || !hash.contains(":")) {
			return false;
		}
		String[] parts = hash.split(":");
		return MessageDigest.isEqual(pbkdf2(password, Base64.getDecoder().decode(parts[0])), Base64.getDecoder().decode(parts[1]));
	}

	private static byte[] pbkdf2(final String password, final byte[] salt) {
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
