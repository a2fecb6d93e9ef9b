/*
 * Produces random 256-bit HmacSHA256 secret keys, either as raw bytes or as a Base64 string. One
 * KeyGenerator is set up in the constructor with a fresh SecureRandom, and both generate methods
 * draw from it.
 */
package com.torrotra.security;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a shared key
 */
public class SharedKeyGenerator {
  private static final Logger LOG = LoggerFactory.getLogger(SharedKeyGenerator.class);

  public static final int KEY_LENGTH_BITS = 256;
  /**
   * The byte count that matches KEY_LENGTH_BITS (256 / 8 = 32); the constructor uses only the bit
   * value.
   */
  public static final int KEY_LENGTH_BYTES = 32;

  private final KeyGenerator keyGenerator;

  public SharedKeyGenerator() {
    try {
      this.keyGenerator = KeyGenerator.getInstance("HmacSHA256");
      keyGenerator.init(KEY_LENGTH_BITS, new SecureRandom());
    } catch (NoSuchAlgorithmException e) {
      LOG.error("Failed to initialize shared key generator.", e);
      // A missing HmacSHA256 algorithm is logged and rethrown unchecked, so construction fails
      // instead of leaving the final generator unset.
      throw new RuntimeException(e);
    }
  }

  /**
   * Generates a shared key
   * @return Base64 encoded string of the key
   */
  public String generateString() {
    SecretKey secretKey = keyGenerator.generateKey();
    return Base64.encodeBase64String(secretKey.getEncoded());
  }

  public byte[] generateBytes() {
    return keyGenerator.generateKey().getEncoded();
  }

}
