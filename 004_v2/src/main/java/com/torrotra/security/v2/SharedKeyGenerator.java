/*
 * Produces random 256-bit HmacSHA256 keys from one key generator that is set up at construction.
 * Each key is returned either as raw bytes or as a Base64 string.
 */
package com.torrotra.security.v2;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedKeyGenerator {

  private static final Logger LOG = LoggerFactory.getLogger(SharedKeyGenerator.class);

  public static final int KEY_LENGTH_BITS = 256;

  /**
   * 256 / 8 = 32 bytes per generated key.
   */
  public static final int KEY_LENGTH_BYTES = KEY_LENGTH_BITS / 8;

  private final KeyGenerator keyGenerator;

  public SharedKeyGenerator() {
    try {
      keyGenerator = KeyGenerator.getInstance("HmacSHA256");
      keyGenerator.init(KEY_LENGTH_BITS, new SecureRandom());
    } catch (NoSuchAlgorithmException e) {
      LOG.error("Failed to initialize shared key generator.", e);
      // Rethrown unchecked, so a missing algorithm makes construction fail instead of leaving
      // keyGenerator unset.
      throw new RuntimeException(e);
    }
  }

  /**
   * Generates a new cryptographic key.
   *
   * @return The key, Base-64 encoded.
   */
  public String generateString() {
    SecretKey secretKey = keyGenerator.generateKey();
    // Each call makes a fresh key. Its 32 bytes encode to a 44-character Base64 string.
    return Base64.encodeBase64String(secretKey.getEncoded());
  }

  public byte[] generateBytes() {
    return keyGenerator.generateKey().getEncoded();
  }
}
