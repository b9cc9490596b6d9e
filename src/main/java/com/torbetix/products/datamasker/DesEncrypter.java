package com.torbetix.products.datamasker;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based DES (PBEWithMD5AndDES) on text. The salt and iteration count are fixed, so one
 * pass phrase always turns the same text into the same Base64 string.
 */
public class DesEncrypter {
	static final byte[] SALT = { (byte) 0x3C, (byte) 0x71, (byte) 0x0E, (byte) 0xB4, (byte) 0x5A, (byte) 0x92, (byte) 0xD7, (byte) 0x18 };
	static final int ITERATIONS = 20;
	Cipher ecipher;
	Cipher dcipher;

	/**
	 * Throws IllegalArgumentException when the pass phrase can't make a key (it must be ASCII).
	 */
	public DesEncrypter(String passPhrase) {
		try {
			SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
			PBEParameterSpec params = new PBEParameterSpec(SALT, ITERATIONS);
			ecipher = Cipher.getInstance(key.getAlgorithm());
			dcipher = Cipher.getInstance(key.getAlgorithm());
			ecipher.init(Cipher.ENCRYPT_MODE, key, params);
			dcipher.init(Cipher.DECRYPT_MODE, key, params);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES key: " + e.getMessage(), e);
		}
	}

	public String encrypt(String str) {
		try {
			return Base64.getEncoder().encodeToString(ecipher.doFinal(str.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES encrypt: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when str is not Base64 or does not decrypt with this pass phrase.
	 */
	public String decrypt(String str) {
		try {
			return new String(dcipher.doFinal(Base64.getDecoder().decode(str)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
