package com.torrotra.security.utils;

import com.gs.ti.wpt.lc.security.cryptolib.SHA;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;

/**
 * Helper class offering support for generating salts, RSA key pairs and room keys.
 */
public class CryptoGenerator {

    /**
     * One instance is shared by every method and every call in this class.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * 16 random bytes encode to 24 Base64 characters (6 groups of 4, ending in "=="), and
     * validateBase64Salt checks for exactly that length.
     */
    private static final int BASE64_SALT_SIZE = 24;
    private static final int SALT_SIZE = 16;
    private static final int DEFAULT_RSA_KEY_SIZE = 2048;

    /**
     * Generate a salt and returns it as Base64.
     *
     * @return the salt
     */
    public static String generateBase64Salt() {
        byte[] salt = new byte[SALT_SIZE];
        random.nextBytes(salt);
        return Base64.encodeBase64String(salt);
    }

    /**
     * Generate fake base 64 salt string.
     *
     * @param userName the user name
     * @return Base64 salt string
     * @throws SymphonyEncryptionException the symphony encryption exception
     * @throws SymphonyInputException      the symphony input exception
     */
    public static String generateFakeBase64Salt(String userName) throws SymphonyEncryptionException, SymphonyInputException {
        // Takes the first SALT_SIZE bytes of the digest, so the same userName always yields the
        // same 24-character salt. That salt is in the format validateBase64Salt accepts.
        byte[] digest = SHA.SHA2x256(userName.getBytes());
        byte[] result = new byte[SALT_SIZE];
        System.arraycopy(digest, 0, result, 0, SALT_SIZE);
        return Base64.encodeBase64String(result);
    }

    /**
     * Validate a Base 64 salt and return a boolean value.
     *
     * @param salt the salt
     * @return true if salt validation successful, false otherwise
     */
    public static boolean validateBase64Salt(String salt) {
        // isBase64 also accepts whitespace, so it is the length check that pins the salt to
        // exactly 24 characters.
        if (!Base64.isBase64(salt) || (salt.length() != BASE64_SALT_SIZE)) {
            return false;
        }
        return true;
    }

    /**
     * Generate the default RSA key pair.
     *
     * @return the key pair
     * @throws SymphonyEncryptionException the symphony encryption exception
     */
    public static KeyPair generateKeyPair() throws SymphonyEncryptionException {
        return generateKeyPair(DEFAULT_RSA_KEY_SIZE);
    }

    /**
     * Generate an RSA key pair.
     *
     * @param keySize the key size for the RSA key pair
     * @return the key pair
     * @throws SymphonyEncryptionException the symphony encryption exception
     */
    public static KeyPair generateKeyPair(int keySize) throws SymphonyEncryptionException {
        // Sizes below 2048 are rejected here. Other sizes are left to the provider, whose
        // InvalidParameterException is unchecked and not wrapped.
        if (keySize < DEFAULT_RSA_KEY_SIZE) {
            throw new IllegalArgumentException("Minimum key size is 2048 bits.");
        }

        KeyPair keys;

        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(keySize, random);
            keys = keyGen.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new SymphonyEncryptionException(e);
        }

        return keys;
    }

    /**
     * Creates a new random room key.
     *
     * @return the base64-encoded room key
     */
    public static String generateRoomKey() {
        // 32 random bytes (256 bits) encode to 44 Base64 characters.
        byte[] roomKey = new byte[32];
        random.nextBytes(roomKey);
        return Base64.encodeBase64String(roomKey);
    }
}
