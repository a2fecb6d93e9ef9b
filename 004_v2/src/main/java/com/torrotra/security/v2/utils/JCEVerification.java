/*
 * Deprecated check that the JCE allows AES keys of at least 256 bits. errorMessage is text for
 * callers to report when the check fails.
 */
package com.torrotra.security.v2.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

@Deprecated
public class JCEVerification {

	public static final String errorMessage = "Attention!!! Important!!! Java Cryptography Extension is not configured "
			+ "properly on this system. Unlimited Strength Policy is required.";	
	
	public static boolean verify() {		
		// If AES is unavailable, -1 stays in place and verify returns false.
		int maxKeyLen = -1;
		try {
			maxKeyLen = Cipher.getMaxAllowedKeyLength("AES");
		}
		catch (NoSuchAlgorithmException e) {

		}
		return !(maxKeyLen < 256);
	}
}
