/*
 * Turns a password into a prefixed Base64 string and back: encryptPassword1 draws a random IV,
 * encrypts through cipher1 and stores the IV followed by the ciphertext, while decryptPassword1
 * strips the prefix and splits that layout again. It expects a value that isEncrypted1 accepts,
 * since the prefix is cut off by length without a check.
 */
package de.elo.security;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords stored in config files (AES/GCM with the key built in here),
 * marking the encrypted values so that they can be told from plain ones.
 */
public class Utils {

	private static final String PREFIX1 = "{ENC1}";
	
	private static final byte[] KEY1 = "fenvatia.eu-sec1".getBytes(StandardCharsets.US_ASCII);
	
	private static final int IV_LENGTH = 12;
	
	public static boolean isEncrypted1(String value) {
		return (value != null) && value.startsWith(PREFIX1);
	}
	
	public static String encryptPassword1(String password) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		// With GCM the output carries a 16-byte tag, so a 6-byte password gives 12+6+16=34 bytes,
		// which is 48 Base64 characters.
		byte[] encrypted = cipher1(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
		byte[] data = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, data, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
		return PREFIX1 + Base64.getEncoder().encodeToString(data);
	}
	
	public static String decryptPassword1(String value) throws Exception {
		byte[] data = Base64.getDecoder().decode(value.substring(PREFIX1.length()));
		Cipher cipher = cipher1(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH));
		// If any byte has changed, the tag check fails here and throws instead of returning text.
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
	
	private static Cipher cipher1(int mode, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(KEY1, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
