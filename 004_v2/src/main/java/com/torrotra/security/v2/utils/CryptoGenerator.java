package com.torrotra.security.v2.utils;

import com.gs.ti.wpt.lc.security.cryptolib.SHA;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;

/**
 * Utility class providing methods to generate salt and new key pairs.
 */

public class CryptoGenerator
{
    private static final SecureRandom random = new SecureRandom();

    /**
     * 16 bytes encode as ceil(16 / 3) = 6 Base64 groups × 4 = 24 characters, ending in "==".
     */
    private static final int BASE64_SALT_SIZE = 24; // 128 bit salt encoded in base64 uses 24 characters
    private static final int SALT_SIZE = 16; // 128 bit salt size
    private static final int DEFAULT_RSA_KEY_SIZE = 2048;

    /**
     * Generate a base64 salt. Essentially a random 128-bit number encoded in base64.
     *
     * @return Base64 salt
     */
    public static String generateBase64Salt()
    {
        byte[] salt = new byte[SALT_SIZE];
        random.nextBytes(salt);
        return Base64.encodeBase64String(salt);
    }

    /**
     * Generate a base64 salt using SHA-256 of the given input and returning the 128 most significant bits, encoded in
     * base64.
     */
    public static String generateFakeBase64Salt(String userName) throws SymphonyEncryptionException,
            SymphonyInputException
    {
        // Deterministic: the same user name always yields the same salt. A null name throws a
        // NullPointerException.
        byte[] digest = SHA.SHA2x256(userName.getBytes());
        byte[] result = new byte[SALT_SIZE];
        // Keeps the first 16 of the 32 digest bytes, the same size as a random salt.
        System.arraycopy(digest, 0, result, 0, SALT_SIZE);
        return Base64.encodeBase64String(result);
    }

    /**
     * Validates a Base64 salt, checking its characters and size. These are necessary, but not sufficient checks. One
     * would also need the underlying value to be a salt for full validation.
     *
     * @return flag indicating whether the given salt is valid.
     */
    public static boolean validateBase64Salt(final String salt)
    {
        // Only the characters and the exact length of 24 are checked. The encoding of any 16-byte
        // value passes, whatever its origin.
        return Base64.isBase64(salt) && salt.length() == BASE64_SALT_SIZE;
    }

    /**
     * @return RSA Key Pair with default (2048) key size
     * @throws SymphonyEncryptionException if the key pair cannot be generated
     */
    public static KeyPair generateKeyPair() throws SymphonyEncryptionException
    {
        return generateKeyPair(DEFAULT_RSA_KEY_SIZE);
    }

    /**
     * Key sizes below 2048 bits are rejected.
     *
     * @return RSA Key Pair with specified key size integer
     * @throws SymphonyEncryptionException if the key pair cannot be generated
     */
    public static KeyPair generateKeyPair(int keySize) throws SymphonyEncryptionException
    {
        // Sizes below 2048 throw an unchecked IllegalArgumentException, not the declared
        // SymphonyEncryptionException.
        if(keySize < DEFAULT_RSA_KEY_SIZE)
        {
            throw new IllegalArgumentException("Minimum key size is " + DEFAULT_RSA_KEY_SIZE + " bits.");
        }
        try
        {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(keySize, random);
            return keyGen.generateKeyPair();
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new SymphonyEncryptionException(e);
        }
    }

    /**
     * Generate a new random 256-bit AES key for a room.
     *
     * @return AES encryption key encoded with base64 scheme.
     */
    public static String generateRoomKey()
    {
        // 32 random bytes = 256 bits; the Base64 result is 44 characters long.
        byte[] roomKey = new byte[32];
        random.nextBytes(roomKey);
        return Base64.encodeBase64String(roomKey);
    }

    private CryptoGenerator()
    {
        // static utility class should not need a constructor
    }

}
