/*
 * Reads and writes a ciphertext, together with its decryption parameters, in a fixed big-endian
 * binary layout whose first byte is the version 3. One constructor takes the parts and the other
 * parses raw bytes. getRawData writes the fields in the same order the parser reads them, so the
 * two must change together. Field lengths are checked only when writing; the parser checks the
 * version, truncation, and that the stored ciphertext length equals the bytes left.
 */
package com.torrotra.security.v2.clientsdk.transport;

import com.torrotra.security.v2.exceptions.InvalidDataException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.ArrayUtils;

/**
 * Version 3 transport, a fixed binary layout (big-endian):
 * version (1, always 3), pod id (4), rotation id (8), encryption mode (1), IV (16), AAD (16),
 * tag (16), key id (32), ciphertext length (4), ciphertext.
 */
public class CiphertextTransportV3 implements ICiphertextTransport {

  public static final byte EXPECTED_VERSION = 3;

  public static final int IV_LENGTH = 16;
  public static final int AAD_LENGTH = 16;
  public static final int TAG_LENGTH = 16;
  public static final int KEY_ID_LENGTH = 32;

  /**
   * Bytes before the ciphertext.
   */
  static final int HEADER_LENGTH = 1 + 4 + 8 + 1 + IV_LENGTH + AAD_LENGTH + TAG_LENGTH + KEY_ID_LENGTH + 4;

  /**
   * Arrays are stored as given and returned without copying, so callers share them with this
   * object.
   */
  private final byte[] ciphertext;
  private final byte[] aad;
  private final byte[] iv;
  private final byte[] tag;
  private final int podId;
  private final long rotationId;
  private final byte[] keyId;
  private final byte encryptionMode;

  /**
   * IV, AAD and tag must be 16 bytes and the key id 32, or getRawData throws
   * IllegalArgumentException.
   */
  public CiphertextTransportV3(byte[] ciphertext, byte[] aad, byte[] iv, byte[] tag, int podId,
      long rotationId, byte[] keyId, byte encryptionMode) {
    this.ciphertext = ciphertext;
    this.aad = aad;
    this.iv = iv;
    this.tag = tag;
    this.podId = podId;
    this.rotationId = rotationId;
    this.keyId = keyId;
    this.encryptionMode = encryptionMode;
  }

  /**
   * Parses bytes written by {@link #getRawData()}.
   *
   * @throws InvalidDataException if the bytes are not a version 3 transport or their length does
   *     not match the ciphertext length they carry
   */
  public CiphertextTransportV3(byte[] rawData) throws InvalidDataException {
    try {
      ByteBuffer buffer = ByteBuffer.wrap(rawData);
      // ByteBuffer.wrap is big-endian by default, which matches getRawData, and the version is
      // checked before any other field is read.
      if (buffer.get() != EXPECTED_VERSION) {
        throw new InvalidDataException("Not a version 3 ciphertext transport");
      }
      podId = buffer.getInt();
      rotationId = buffer.getLong();
      encryptionMode = buffer.get();
      iv = read(buffer, IV_LENGTH);
      aad = read(buffer, AAD_LENGTH);
      tag = read(buffer, TAG_LENGTH);
      keyId = read(buffer, KEY_ID_LENGTH);
      int ciphertextLength = buffer.getInt();
      // Rejects both trailing and missing bytes. For example, a 200-byte input leaves 200 - 98 =
      // 102 bytes after the header, so the length field must say 102.
      if (ciphertextLength != buffer.remaining()) {
        throw new InvalidDataException("Ciphertext length " + ciphertextLength + " does not match the "
            + buffer.remaining() + " bytes left in the version 3 ciphertext transport");
      }
      ciphertext = read(buffer, ciphertextLength);
    } catch (BufferUnderflowException e) {
      throw new InvalidDataException("Version 3 ciphertext transport is truncated: " + rawData.length
          + " bytes");
    }
  }

  private static byte[] read(ByteBuffer buffer, int length) {
    byte[] bytes = new byte[length];
    buffer.get(bytes);
    return bytes;
  }

  private static void write(ByteBuffer buffer, byte[] bytes, int length, String name) {
    // Rejects null or wrong-length parts, so the output always has the exact layout the parser
    // expects.
    if (bytes == null || bytes.length != length) {
      throw new IllegalArgumentException(name + " must be " + length + " bytes");
    }
    buffer.put(bytes);
  }

  @Override
  public byte getVersion() {
    return EXPECTED_VERSION;
  }

  @Override
  public int getPodId() {
    return podId;
  }

  @Override
  public long getRotationId() {
    return rotationId;
  }

  @Override
  public byte[] getIV() {
    return iv;
  }

  @Override
  public byte[] getAuthData() {
    return aad;
  }

  @Override
  public byte[] getTag() {
    return tag;
  }

  @Override
  public byte[] getCiphertext() {
    return ciphertext;
  }

  @Override
  public byte[] getCiphertextAndTag() {
    // Places the tag after the ciphertext, the single-input order that a JCA GCM decrypting Cipher
    // expects.
    return ArrayUtils.addAll(ciphertext, tag);
  }

  @Override
  public byte[] getKeyId() {
    return keyId;
  }

  @Override
  public boolean hasKeyId() {
    // A parsed instance always reports true, because its key id is always read as 32 bytes.
    return keyId != null && keyId.length > 0;
  }

  @Override
  public byte getEncryptionMode() {
    return encryptionMode;
  }

  @Override
  public byte[] getRawData() {
    // Sized exactly to the 98 header bytes plus the ciphertext, so array() returns the whole
    // buffer with no spare bytes; for example, a 10-byte ciphertext gives 108 bytes.
    ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + ciphertext.length);
    buffer.put(EXPECTED_VERSION);
    buffer.putInt(podId);
    buffer.putLong(rotationId);
    buffer.put(encryptionMode);
    write(buffer, iv, IV_LENGTH, "IV");
    write(buffer, aad, AAD_LENGTH, "AAD");
    write(buffer, tag, TAG_LENGTH, "Tag");
    write(buffer, keyId, KEY_ID_LENGTH, "Key id");
    buffer.putInt(ciphertext.length);
    buffer.put(ciphertext);
    return buffer.array();
  }
}
