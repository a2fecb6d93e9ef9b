/*
 * Decrypts Base64 text with a PEM private key through the RSA class. It wraps every exception as
 * SymphonyEncryptionException and turns the result into a String using the platform default
 * charset.
 */
package com.torrotra.security.utils;

import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.torrotra.security.exceptions.SymphonyEncryptionException;

import org.apache.commons.codec.binary.Base64;

public class CAsymmetricCryptor {

    //Decrypt using private key
    public static String decryptWithPrivateKey(final String encryptedString, final String privateKeyPem) throws SymphonyEncryptionException {
        byte[] decryptedData = new byte[0];
        try {
            decryptedData = RSA.Decrypt(privateKeyPem, Base64.decodeBase64(encryptedString), 0);
        } catch (Exception e) {
            throw new SymphonyEncryptionException(e);
        }
        return new String(decryptedData);
    }
}
