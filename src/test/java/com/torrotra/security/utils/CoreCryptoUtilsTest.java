/*
 * Exercises the key wrapping, encryption and hashing helpers of CoreCryptoUtils. Where possible,
 * each result is checked against a plain JCE cipher or digest, which ties the helpers to standard
 * formats. Each test makes fresh random keys, and wrong keys or tampered tags must surface as
 * SymphonyEncryptionException.
 */
package com.torrotra.security.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torrotra.security.data.AESGCMEncryptedData;
import com.torrotra.security.exceptions.SymphonyEncryptionException;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;

/** J7: 002 CoreCryptoUtils. */
class CoreCryptoUtilsTest {

    @Test
    void rsaWrapAndUnwrap() throws Exception {
        KeyPair keys = CryptoGenerator.generateKeyPair();
        byte[] secret = CoreCryptoUtils.randomBytes(32);
        byte[] wrapped = CoreCryptoUtils.wrapWithRSA(secret, keys.getPublic());
        // RSA output is as long as the modulus: with the 2048-bit keys generateKeyPair makes, that
        // is 256 bytes, which RSA_KEY_MODULUS_BYTES must equal.
        assertEquals(CoreCryptoUtils.RSA_KEY_MODULUS_BYTES, wrapped.length);
        assertArrayEquals(secret, CoreCryptoUtils.unwrapWithRSA(wrapped, keys.getPrivate()));
        // Decrypting with another private key fails inside the cipher and must reach the caller
        // wrapped as SymphonyEncryptionException.
        assertThrows(SymphonyEncryptionException.class,
                () -> CoreCryptoUtils.unwrapWithRSA(wrapped, CryptoGenerator.generateKeyPair().getPrivate()));
    }

    @Test
    void aesGcmWrapAndUnwrap() throws Exception {
        SecretKey kek = CoreCryptoUtils.generateAESKey();
        // generateAESKey makes 256-bit keys.
        assertEquals(32, kek.getEncoded().length);
        byte[] key = CoreCryptoUtils.randomBytes(32);
        byte[] iv = CoreCryptoUtils.generateIV().getIV();
        AESGCMEncryptedData data = CoreCryptoUtils.wrapWithAESGCM(kek, key, iv);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag, with the cipher data followed by the tag, is the layout a standard
        // AES/GCM decryptor expects, so this ties the helper's output to that format.
        gcm.init(Cipher.DECRYPT_MODE, kek, new GCMParameterSpec(128, iv));
        assertArrayEquals(key, gcm.doFinal(data.getCipherDataAndTag()));
        assertArrayEquals(key, CoreCryptoUtils.unwrapWithAESGCM(kek, data));
        byte[] tag = data.getTag().clone();
        // Flipping one bit of the tag must make authentication fail.
        tag[0] ^= 1;
        assertThrows(SymphonyEncryptionException.class,
                () -> CoreCryptoUtils.unwrapWithAESGCM(kek, new AESGCMEncryptedData(data.getCipherData(), tag, iv)));
    }

    @Test
    void aesCbcKeyWrapAndEncrypt() throws Exception {
        SecretKey kek = CoreCryptoUtils.generateAESKey();
        SecretKey key = CoreCryptoUtils.generateAESKey();
        byte[] iv = CoreCryptoUtils.generateIV().getIV();
        byte[] wrapped = CoreCryptoUtils.wrapWithAESCBC(kek, key, iv);
        // NoPadding works because decryption yields exactly the 32-byte key, two 16-byte AES
        // blocks, so the helper's output carries no padding.
        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
        cbc.init(Cipher.DECRYPT_MODE, kek, new IvParameterSpec(iv));
        assertArrayEquals(key.getEncoded(), cbc.doFinal(wrapped));
        assertArrayEquals(key.getEncoded(), CoreCryptoUtils.unwrapWithAESCBC(kek, wrapped, iv));

        // The message is exactly 32 bytes, a whole number of AES blocks.
        byte[] text = "thirty-two bytes of message text".getBytes();
        byte[] ct = CoreCryptoUtils.AESCBCEncrypt(key, text, iv);
        // The first 32 bytes of the output must differ from the plaintext, showing it was actually
        // encrypted.
        assertFalse(Arrays.equals(text, Arrays.copyOf(ct, text.length)));
        assertArrayEquals(text, CoreCryptoUtils.AESCBCDecrypt(key, ct, iv));
    }

    @Test
    void sha256OfBytesAndStream() throws Exception {
        byte[] data = "hash me".getBytes();
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(data);
        assertArrayEquals(expected, CoreCryptoUtils.sha256(data));
        // The stream variant must give the same digest as hashing the bytes at once.
        assertArrayEquals(expected, CoreCryptoUtils.sha256InputStream(new ByteArrayInputStream(data)));
        // Asking for zero random bytes gives an empty array, not an error.
        assertEquals(0, CoreCryptoUtils.randomBytes(0).length);
    }
}
