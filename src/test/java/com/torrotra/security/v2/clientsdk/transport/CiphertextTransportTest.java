/*
 * Round-trips ciphertext transports through their byte and Base64 forms, and checks that bad input
 * is refused. For both GCM and CBC metadata, a V4 transport is read back from its raw bytes,
 * downgraded to V3 bytes and converted back to V4, and each step must give an equal transport. Raw
 * Base64 ciphertext becomes an RSA transport, and a 48-byte wrapped key reads as AES-CBC. Empty,
 * unknown-version and damaged bytes each raise their own exception.
 */
package com.torrotra.security.v2.clientsdk.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torrotra.crypto.gen.model.AesCbcMetadata;
import com.torrotra.crypto.gen.model.AesGcmMetadata;
import com.torrotra.crypto.gen.model.PackagedCiphertext;
import com.torrotra.crypto.gen.model.PackagedCiphertextAmd;
import com.torrotra.crypto.gen.model.RsaMetadata;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;
import com.torrotra.security.v2.hsm.TransportableWrappedKey;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

import org.apache.commons.lang.ArrayUtils;
import org.junit.jupiter.api.Test;

class CiphertextTransportTest {

  private static byte[] bytes(int length, int value) {
    byte[] b = new byte[length];
    Arrays.fill(b, (byte) value);
    return b;
  }

  /**
   * Each field gets its own fill byte (IV 1, AAD 2, tag 3, ciphertext 4, key id 5), with tenant 7
   * and rotation 3, so the fields stay distinguishable after a conversion. The algorithm name is
   * set on the metadata before the metadata is attached.
   */
  private static CiphertextTransportV4 transport(PackagedCiphertextAmd amd, String alg) {
    CiphertextTransportV4 ct = new CiphertextTransportV4();
    amd.setAlg(alg);
    ct.setAmd(amd);
    ct.setIV(bytes(16, 1));
    ct.setAuthData(bytes(16, 2));
    ct.setTag(bytes(16, 3));
    ct.setCiphertext(bytes(32, 4));
    ct.setKeyId(bytes(32, 5));
    ct.setTid(7);
    ct.setRot(3L);
    return ct;
  }

  @Test
  void v4AndV3BytesReadBackForGcmAndCbc() throws Exception {
    for (CiphertextTransportV4 ct : new CiphertextTransportV4[] {
        transport(new AesGcmMetadata(), "AES-GCM"), transport(new AesCbcMetadata(), "AES-CBC")}) {
      assertEquals(ct, CiphertextFactory.getTransport(ct.getRawData()));

      byte[] v3Bytes = CiphertextConverter.toV3bytesFromV4(ct);
      // The factory must pick the V3 type from these bytes, not V4.
      ICiphertextTransport v3 = CiphertextFactory.getTransport(v3Bytes);
      assertInstanceOf(CiphertextTransportV3.class, v3);
      assertEquals(3, v3.getVersion());
      // V3 keeps pod, rotation, mode, IV, AAD, tag, key id and ciphertext
      assertEquals(ct, CiphertextConverter.toV4FromPackagedBytes(v3Bytes));
      // The Base64 string of the V3 bytes must convert to the same V4 transport as the bytes
      // themselves.
      assertEquals(ct, CiphertextConverter.toV4FromPackagedString(CiphertextConverter.toV3B64FromV4(ct)));
    }
  }

  @Test
  void unpackagedBytesBecomeRsaTransport() throws Exception {
    byte[] ciphertext = bytes(256, 9);
    // Plain Base64 of 256 bytes of 9 must come back as an RSA transport with the type passed in
    // and the bytes unchanged as ciphertext.
    CiphertextTransportV4 ct = CiphertextConverter.toV4FromUnpackagedString(
        Base64.getEncoder().encodeToString(ciphertext), PackagedCiphertext.TypEnum.WAK);
    assertInstanceOf(RsaMetadata.class, ct.getAmd());
    assertEquals(CiphertextTransportEncryptionMode.RSA, ct.getEncryptionMode());
    assertEquals(PackagedCiphertext.TypEnum.WAK, ct.getTyp());
    assertArrayEquals(ciphertext, ct.getCiphertext());
    assertEquals(ct, CiphertextFactory.getTransport(ct.getRawData()));
  }

  @Test
  void transportableWrappedKeyIs48BytesOfIvAndWrappedKey() throws Exception {
    byte[] iv = bytes(16, 1);
    byte[] wrappedKey = bytes(32, 2);
    byte[] onTheWire = new TransportableWrappedKey(iv, wrappedKey).getBytes();
    // 16 bytes of IV plus 32 bytes of wrapped key give 48.
    assertEquals(48, onTheWire.length);

    // These 48 bytes must parse as an AES-CBC transport with rotation 0, with the IV and the
    // wrapped key split back apart.
    CiphertextTransportV4 ct = CiphertextConverter.toV4FromPackagedBytes(onTheWire);
    assertEquals(CiphertextTransportEncryptionMode.AES_CBC, ct.getEncryptionMode());
    assertEquals(0L, ct.getRotationId());
    assertArrayEquals(iv, ct.getIV());
    assertArrayEquals(wrappedKey, ct.getCiphertext());

    // A 20-byte array is not accepted as a wrapped key.
    assertThrows(IOException.class, () -> new TransportableWrappedKey(new byte[20]));
  }

  @Test
  void emptyUnknownVersionAndMalformedBytesAreRefused() {
    assertThrows(CiphertextTransportIsEmptyException.class, () -> CiphertextFactory.getTransport(new byte[0]));
    // The first byte selects the version: 9 matches none, while 4 below selects V4.
    assertThrows(CiphertextTransportVersionException.class, () -> CiphertextFactory.getTransport(new byte[] {9, 1, 2}));
    // V4 whose body is not Base64, V4 whose body is not JSON, truncated V3
    assertThrows(InvalidDataException.class, () -> CiphertextFactory.getTransport(new byte[] {4, '!', '!'}));
    assertThrows(InvalidDataException.class, () -> CiphertextFactory.getTransport(
        ArrayUtils.addAll(new byte[] {4}, Base64.getEncoder().encode("not json".getBytes()))));
    byte[] v3 = CiphertextConverter.toV3bytesFromV4(transport(new AesCbcMetadata(), "AES-CBC"));
    // Dropping only the last byte of valid V3 bytes is enough for them to be refused.
    assertThrows(InvalidDataException.class, () -> CiphertextFactory.getTransport(Arrays.copyOf(v3, v3.length - 1)));
    // the converter reports all of them as an encryption failure
    assertThrows(SymphonyEncryptionException.class, () -> CiphertextConverter.toV4FromPackagedBytes(new byte[] {9}));
  }
}
