/*
 * Checks encryption through CoreCryptoUtils using algorithms taken from the crypto packs. Each
 * case encrypts the same plaintext under a fixed tenant, rotation and type, then checks that the
 * metadata records these and the algorithm name. It then decrypts both the returned transport and
 * a copy parsed from its raw bytes. Further tests cover GCM without AAD, re-encryption from
 * RSA-OAEP to AES-GCM, and inputs that must be refused.
 */
package com.torrotra.security.v2.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torrotra.crypto.gen.model.PackagedCiphertext;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.v2.Ciphers;
import com.torrotra.security.v2.CryptoAlgo;
import com.torrotra.security.v2.CryptoPackDescriptor;
import com.torrotra.security.v2.CryptoPacks;
import com.torrotra.security.v2.CryptoParams;
import com.torrotra.security.v2.Modes;
import com.torrotra.security.v2.clientsdk.transport.CiphertextFactory;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;

import java.security.Key;
import java.security.KeyPair;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class CoreCryptoUtilsV2Test {

  /**
   * 32 ASCII bytes, which is exactly two 16-byte AES blocks.
   */
  private static final byte[] PLAINTEXT = "0123456789abcdef0123456789abcdef".getBytes();

  /**
   * Only the algorithm and the AAD flag vary between calls. Tenant 5, rotation 2 and type WCK stay
   * fixed so that the assertions after encryption can check them.
   */
  private static CryptoParams params(CryptoAlgo algo, boolean setAadToNull) {
    return CryptoParams.builder().cryptoAlgo(algo).ciphertextType(PackagedCiphertext.TypEnum.WCK)
        .tenantId(5).rotationId(2L).setAadToNull(setAadToNull).build();
  }

  @Test
  void encryptThenDecryptWithEveryPackAlgorithm() throws Exception {
    SecretKey aesKey = CoreCryptoUtils.generateAESKey();
    KeyPair rsa = CoreCryptoUtils.generateKeyPair();
    // Each row holds the algorithm, the encrypting key, the decrypting key and the alg name
    // expected in the metadata. AES rows use the same secret key both ways. RSA rows encrypt with
    // the public key and decrypt with the private key.
    Object[][] cases = {
        {CryptoPacks.DEFAULT_SSM.getDescriptor().getContentKeysWrap(), aesKey, aesKey, "AES-GCM"},
        {CryptoPacks.DEFAULT_HSM.getDescriptor().getContentKeysWrap(), aesKey, aesKey, "AES-CBC"},
        {CryptoPacks.DEFAULT_SSM.getDescriptor().getAccountKeysWrap(), rsa.getPublic(), rsa.getPrivate(), "RSA"},
        {CryptoPacks.FIPS_140_2_REV_SP_800_131A.getDescriptor().getAccountKeysWrap(), rsa.getPublic(),
            rsa.getPrivate(), "RSA-OAEP"}};
    for (Object[] c : cases) {
      CiphertextTransportV4 ct = CoreCryptoUtils.encrypt(PLAINTEXT, (Key) c[1], params((CryptoAlgo) c[0], false));
      assertEquals(c[3], ct.getAmd().getAlg());
      assertEquals(5, ct.getTid());
      assertEquals(2L, ct.getRot());
      assertEquals(PackagedCiphertext.TypEnum.WCK, ct.getTyp());
      // decrypts both as returned and as read back from its transportable JSON form
      assertArrayEquals(PLAINTEXT, CoreCryptoUtils.decrypt(ct, (Key) c[2]));
      // The cast requires the factory to read a V4 transport's raw bytes back as V4.
      CiphertextTransportV4 readBack = (CiphertextTransportV4) CiphertextFactory.getTransport(ct.getRawData());
      assertArrayEquals(PLAINTEXT, CoreCryptoUtils.decrypt(readBack, (Key) c[2]));
    }
  }

  @Test
  void gcmWithoutAadDecryptsOnlyWhenAadIsIgnored() throws Exception {
    SecretKey key = CoreCryptoUtils.generateAESKey();
    // With setAadToNull set, the plain decrypt must throw, and only the variant that ignores AAD
    // recovers the plaintext.
    CiphertextTransportV4 ct = CoreCryptoUtils.encrypt(PLAINTEXT, key, params(CryptoPackDescriptor.ALGO_AES_GCM, true));
    assertArrayEquals(PLAINTEXT, CoreCryptoUtils.decryptIgnoringAdditionalAuthenticatedData(ct, key));
    assertThrows(SymphonyEncryptionException.class, () -> CoreCryptoUtils.decrypt(ct, key));
  }

  @Test
  void reencryptMovesCiphertextToAnotherKeyAndAlgorithm() throws Exception {
    KeyPair rsa = CoreCryptoUtils.generateKeyPair();
    SecretKey aesKey = CoreCryptoUtils.generateAESKey();
    CiphertextTransportV4 rsaCt = CoreCryptoUtils.encrypt(PLAINTEXT, rsa.getPublic(),
        params(CryptoPacks.FIPS_140_2_REV_SP_800_131A.getDescriptor().getAccountKeysWrap(), false));

    // The RSA-OAEP ciphertext, opened with the RSA private key, must come out under AES-GCM and
    // open with the AES key alone.
    CiphertextTransportV4 aesCt = CoreCryptoUtils.reencrypt(rsaCt, rsa.getPrivate(), aesKey,
        params(CryptoPackDescriptor.ALGO_AES_GCM, false));
    assertEquals("AES-GCM", aesCt.getAmd().getAlg());
    assertArrayEquals(PLAINTEXT, CoreCryptoUtils.decrypt(aesCt, aesKey));
  }

  @Test
  void wrongKeyTypeUnsupportedAlgorithmAndMissingMetadataAreRefused() throws Exception {
    SecretKey aesKey = CoreCryptoUtils.generateAESKey();
    KeyPair rsa = CoreCryptoUtils.generateKeyPair();
    // Three inputs must each be refused with SymphonyEncryptionException: an RSA public key given
    // with the AES-GCM algorithm, AES in ECB mode, and a transport with no fields set.
    assertThrows(SymphonyEncryptionException.class,
        () -> CoreCryptoUtils.encrypt(PLAINTEXT, rsa.getPublic(), params(CryptoPackDescriptor.ALGO_AES_GCM, false)));
    assertThrows(SymphonyEncryptionException.class, () -> CoreCryptoUtils.encrypt(PLAINTEXT, aesKey,
        params(CryptoAlgo.builder().cipher(Ciphers.AES).mode(Modes.ECB).build(), false)));
    assertThrows(SymphonyEncryptionException.class,
        () -> CoreCryptoUtils.decrypt(new CiphertextTransportV4(), aesKey));
  }
}
