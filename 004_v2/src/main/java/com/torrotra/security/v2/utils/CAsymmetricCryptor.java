/*
 * Decrypts Base64 ciphertext with a PEM private key through an external RSA.Decrypt call. Any
 * exception is wrapped in SymphonyEncryptionException, and the result is decoded with the default
 * charset.
 */
package com.torrotra.security.v2.utils;

import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.torrotra.security.exceptions.SymphonyEncryptionException;

import org.apache.commons.codec.binary.Base64;

public class CAsymmetricCryptor {

    public static String decryptWithPrivateKey(String encryptedString, String privateKeyPem) throws SymphonyEncryptionException {
        byte decryptedData[] = new byte[0];
        try {
            decryptedData = RSA.Decrypt(privateKeyPem, Base64.decodeBase64(encryptedString) , 0);

        } catch (Exception e) {
            throw new SymphonyEncryptionException(e);
        }
        return new String(decryptedData);
    }

}
