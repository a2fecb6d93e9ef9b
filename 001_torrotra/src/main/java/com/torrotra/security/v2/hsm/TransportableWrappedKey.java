package com.torrotra.security.v2.hsm;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;

/**
 * The 48-byte on-the-wire form of a rotation-0 wrapped key: the 16-byte AES-CBC IV followed by
 * the 32-byte wrapped key.
 */
public class TransportableWrappedKey {
  public static final int IV_LENGTH = 16;
  public static final int WRAPPED_KEY_LENGTH = 32;
  public static final int LENGTH = IV_LENGTH + WRAPPED_KEY_LENGTH;

  private final byte[] iv;
  private final byte[] wrappedKeyBytes;

  public TransportableWrappedKey(byte[] iv, byte[] wrappedKeyBytes) {
    this.iv = iv;
    this.wrappedKeyBytes = wrappedKeyBytes;
  }

  /**
   * Reads the IV and the wrapped key from the first 48 bytes; bytes after them are ignored.
   *
   * @throws IOException if fewer than 48 bytes are given
   */
  public TransportableWrappedKey(byte[] bytes) throws IOException {
    try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
      iv = new byte[IV_LENGTH];
      in.readFully(iv);
      wrappedKeyBytes = new byte[WRAPPED_KEY_LENGTH];
      in.readFully(wrappedKeyBytes);
    }
  }

  public byte[] getIv() {
    return iv;
  }

  public byte[] getWrappedKeyBytes() {
    return wrappedKeyBytes;
  }

  /**
   * @return the IV followed by the wrapped key, the form the byte[] constructor reads
   */
  public byte[] getBytes() {
    return ArrayUtils.addAll(iv, wrappedKeyBytes);
  }
}
