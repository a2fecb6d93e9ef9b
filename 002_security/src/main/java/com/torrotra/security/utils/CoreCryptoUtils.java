package com.torrotra.security.utils;

import com.gs.ti.wpt.lc.security.cryptolib.AES;
import com.torrotra.security.data.AESGCMEncryptedData;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The constructor is protected, so instances can be created only in this package or by subclasses.
 */
public class CoreCryptoUtils{
	/**
	 * 16 bytes is the AES block size, which is the IV length that CBC requires. TAG_LENGTH holds a
	 * 128-bit GCM tag.
	 */
	public static final int IV_LENGTH = 16;
	public static final int TAG_LENGTH = 16;
	public static final int RSA_PUBLIC_KEY_EXPONENT = 65537;
	/**
	 * The modulus size in bits is derived from this value: 256 * 8 = 2048.
	 */
	public static final int RSA_KEY_MODULUS_BYTES = 256;
	public static final int RSA_KEY_MODULUS_BITS = RSA_KEY_MODULUS_BYTES * 8;

	protected CoreCryptoUtils() {
	}
	
	public static byte[] sha256(byte[] ba) throws SymphonyEncryptionException {
		try {
			return CryptoHashUtils.sha256digest(ba);
		} catch (NoSuchAlgorithmException e) {
			throw new SymphonyEncryptionException(e);
		}
	}

	/**
	 * For PKCS#1 v1.5, plainText can be at most the modulus bytes minus 11, e.g. 245 for a
	 * 2048-bit key. A 32-byte AES key fits.
	 */
	public static byte[] wrapWithRSA(byte[] plainText, final PublicKey publicKey) throws SymphonyEncryptionException {
		try {
			Cipher wrapper = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			wrapper.init(Cipher.ENCRYPT_MODE, publicKey);
			return wrapper.doFinal(plainText);
		} catch (IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoSuchPaddingException | NoSuchAlgorithmException e) {
			throw new SymphonyEncryptionException(e);
		}
	}

	public static byte[] unwrapWithRSA(byte[] cipherText, final PrivateKey privateKey)  throws SymphonyEncryptionException {
		try {
			Cipher wrapper = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			wrapper.init(Cipher.DECRYPT_MODE, privateKey);
			return wrapper.doFinal(cipherText);
		} catch (IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException e1) {
			throw new SymphonyEncryptionException(e1);
		}
	}

	public static byte[] sha256InputStream(final InputStream inputStream) throws SymphonyEncryptionException {
		try {
			return CryptoHashUtils.sha256digest(inputStream);
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new SymphonyEncryptionException(e);
		}
	}

	public static SecretKey generateAESKey() throws NoSuchProviderException, NoSuchAlgorithmException{
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		// Using a 256-bit key with Cipher needs a JCE policy that allows 256-bit AES, which
		// JCEVerification.verify checks.
		keyGenerator.init(256, SecureRandom.getInstance("SHA1PRNG"));
		return keyGenerator.generateKey();
	}

	public static IvParameterSpec generateIV() throws NoSuchAlgorithmException{
		return new IvParameterSpec(randomBytes(IV_LENGTH));
	}

	public static byte[] randomBytes(int length) throws NoSuchAlgorithmException{
		// A new generator is created on each call. A length of 0 returns an empty array.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	public static AESGCMEncryptedData wrapWithAESGCM(Key wrappingKey, byte[] key, byte[] iv) throws SymphonyEncryptionException, SymphonyInputException {
		// The tag array is passed into the encryption call and then stored with ct and iv.
		// unwrapWithAESGCM hands the same three values back.
		byte [] tag = new byte[TAG_LENGTH];
		// The bytes of key are what gets encrypted, and wrappingKey's encoding is the encrypting
		// key. Both directions pass an empty array in the second position, and they must stay in
		// step.
		byte [] ct = AES.EncryptGCM(key, new byte[0], wrappingKey.getEncoded(), iv, tag);
		return new AESGCMEncryptedData(ct, tag, iv);
	}

	/**
	 * Decrypt the provided ciphertext which is in AESGCMEncrypedData format.
	 * @param wrappingKey
	 * @param encryptedData
	 * @return Plaintext in byte array
	 * @throws SymphonyEncryptionException
	 */
	public static byte[] unwrapWithAESGCM(Key wrappingKey, AESGCMEncryptedData encryptedData) throws SymphonyEncryptionException, SymphonyInputException{
		return AES.DecryptGCM(encryptedData.getCipherData(), new byte[0], wrappingKey.getEncoded(), encryptedData.getIV(), encryptedData.getTag());
	}

	/**
	 * Uses JCE to encrypt the provided key
	 * @param wrappingKey
	 * @param key
	 * @return
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] wrapWithAESCBC(Key wrappingKey, Key key, byte [] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException {
		// With NoPadding, the key's encoding must be a multiple of 16 bytes (AES keys are 16 or
		// 32). Otherwise wrap fails with IllegalBlockSizeException.
		Cipher wrapper = Cipher.getInstance("AES/CBC/NoPadding");
		wrapper.init(Cipher.WRAP_MODE, wrappingKey, new IvParameterSpec(iv));
		return wrapper.wrap(key);
	}

	/**
	 * Uses JCE to decrypt
	 * @param wrappingKey
	 * @param cipherText
	 * @param iv
	 * @return
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] unwrapWithAESCBC(Key wrappingKey, byte[] cipherText, byte [] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
		Cipher unwrapper = Cipher.getInstance("AES/CBC/NoPadding");
		unwrapper.init(Cipher.UNWRAP_MODE, wrappingKey, new IvParameterSpec(iv));
		// The iv must be the same one given to wrapWithAESCBC. The result is typed as an AES
		// secret key only so that its raw bytes can be returned.
		Key key = unwrapper.unwrap(cipherText, "AES", Cipher.SECRET_KEY);
		return key.getEncoded();
	}

	/**
	 * Use AES CBC to encrypt
	 * @param key Symmetric key
	 * @param plaintext Clear text to be encrypted
	 * @param iv 
	 * @return encrypted text, not in any struture; caller to guarantee plaintext and nonce elsewhere
	 * @throws SymphonyInputException 
	 */
	public static byte[] AESCBCEncrypt(Key key, byte[]plaintext, byte[]  iv) throws SymphonyEncryptionException, SymphonyInputException {
		return AES.EncryptCBC(plaintext, key.getEncoded(), iv);	
	}

	/**
	 * Reverse the AESCBCEncrypt way above
	 * @param key Symmetric key
	 * @param ciphertext Cipher text to be decrypted
	 * @param iv 
	 * @return decrypted text
	 * @throws SymphonyInputException 
	 */
	public static byte[] AESCBCDecrypt(Key key, byte[] ciphertext, byte[]  iv) throws SymphonyEncryptionException, SymphonyInputException {
		// Needs the same key and IV that were passed to AESCBCEncrypt.
		return AES.DecryptCBC(ciphertext, key.getEncoded(), iv);
	}
}
