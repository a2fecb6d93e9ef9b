/*
 * Deprecated static helpers that RSA-encrypt a string with a public key and decrypt it with a
 * private key given as PEM text, using RSA/ECB/PKCS1Padding. Encryption returns Base64 text, and
 * decryption expects that Base64. Every JCE failure is wrapped in SymphonyEncryptionException.
 */
package com.torrotra.security.v2.utils;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import com.torrotra.security.utils.Converter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class AsymmetricCryptor {

	@SuppressWarnings("deprecation")
	public static String encryptWithPublicKey(String plainString, PublicKey publicKey) throws SymphonyEncryptionException {
		byte encryptedData[] = null;
		try {
			Cipher cipherPublic = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipherPublic.init(Cipher.ENCRYPT_MODE, publicKey);
			// getBytes() uses the platform default charset. PKCS#1 v1.5 padding limits input to
			// the key size minus 11 bytes, which is 245 bytes for a 2048-bit key. Longer input
			// makes doFinal throw IllegalBlockSizeException.
			encryptedData = cipherPublic.doFinal(plainString.getBytes());
		} catch (
				NoSuchAlgorithmException |
						NoSuchPaddingException |
						IllegalBlockSizeException |
						BadPaddingException |
						InvalidKeyException e) {
			throw new SymphonyEncryptionException(e);
		}
		return Base64.encodeBase64String(encryptedData);
	}

	/**
	 * This overload takes an already parsed key, and the public PEM overload delegates to it.
	 */
	private static String decryptWithPrivateKey(String encryptedString, PrivateKey privateKey) throws SymphonyEncryptionException {
		byte decryptedData[] = null;
		try {
			Cipher cipherPrivate = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipherPrivate.init(Cipher.DECRYPT_MODE, privateKey);
			// A wrong key or altered ciphertext shows up here as BadPaddingException.
			decryptedData = cipherPrivate.doFinal(Base64.decodeBase64(encryptedString));
		} catch (
				NoSuchAlgorithmException |
						NoSuchPaddingException |
						IllegalBlockSizeException |
						BadPaddingException |
						InvalidKeyException  e) {
			throw new SymphonyEncryptionException(e);
		}
		// Uses the default charset, so a round trip needs the same default on both sides.
		return new String(decryptedData);
	}

	public static String decryptWithPrivateKey(String encryptedString, String privateKeyPem) throws SymphonyPEMFormatException, SymphonyEncryptionException {
		// A PEM parsing failure ends the call before any decryption is tried.
		PrivateKey privateKey = Converter.getPrivateKeyFromPem(privateKeyPem);
		return decryptWithPrivateKey(encryptedString, privateKey);
	}

}
