package com.torrotra.security.v2.clientsdk.transport;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.crypto.gen.model.PackagedCiphertext;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Reads transportable ciphertext bytes back into the transport of the version their first byte
 * names.
 */
public class CiphertextFactory {
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * Static utility; instances are never created.
   */
  private CiphertextFactory() {
  }

  /**
   * @param rawData version byte 3 followed by the fixed V3 layout, or version byte 4 followed by
   *     the Base64-encoded PackagedCiphertext JSON, as written by getRawData
   * @throws CiphertextTransportIsEmptyException if rawData is null or empty
   * @throws CiphertextTransportVersionException if the first byte is neither 3 nor 4
   * @throws InvalidDataException if the bytes after the version byte cannot be read
   */
  public static ICiphertextTransport getTransport(byte[] rawData)
      throws CiphertextTransportIsEmptyException, CiphertextTransportVersionException,
      InvalidDataException {
    if (rawData == null || rawData.length == 0) {
      throw new CiphertextTransportIsEmptyException("Ciphertext transport is empty");
    }
    switch (rawData[0]) {
      case CiphertextTransportV3.EXPECTED_VERSION:
        return new CiphertextTransportV3(rawData);
      case CiphertextTransportV4.EXPECTED_VERSION:
        try {
          byte[] json = Base64.getDecoder().decode(Arrays.copyOfRange(rawData, 1, rawData.length));
          return CiphertextTransportV4.fromPackagedCiphertext(
              OBJECT_MAPPER.readValue(json, PackagedCiphertext.class));
        } catch (IllegalArgumentException | IOException e) {
          throw new InvalidDataException("Unable to read version 4 ciphertext transport: " + e.getMessage());
        }
      default:
        throw new CiphertextTransportVersionException(
            "Unsupported ciphertext transport version " + rawData[0]);
    }
  }
}
