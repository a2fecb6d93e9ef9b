/*
 * Encrypts strings with RSA and PKCS#1 v1.5 padding under a public key, returning Base64, and
 * reverses that with a private key given either as a key object or as PEM text. Both directions
 * convert between strings and bytes with the platform default charset, so text round-trips only
 * when both sides share that charset.
 */
package com.torrotra.security.utils;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class AsymmetricCryptor {
    public static String encryptWithPublicKey(final String plainString, final PublicKey publicKey) throws SymphonyEncryptionException {

        byte[] encryptedData;
        try {
            Cipher cipherPublic = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipherPublic.init(Cipher.ENCRYPT_MODE, publicKey);

            // PKCS#1 padding limits input to the modulus size minus 11 bytes, for example 245
            // bytes for a 2048-bit key; longer input fails in doFinal and is rethrown as
            // SymphonyEncryptionException.
            encryptedData = cipherPublic.doFinal(plainString.getBytes());
        } catch (NoSuchAlgorithmException|NoSuchPaddingException |
                IllegalBlockSizeException|BadPaddingException|InvalidKeyException e) {
            throw new SymphonyEncryptionException(e);
        }

        return Base64.encodeBase64String(encryptedData);
    }

    //Decrypt using private key
    private static String decryptWithPrivateKey(final String encryptedString, final PrivateKey privateKey) throws SymphonyEncryptionException {
        byte[] decryptedData;
        try {
            Cipher cipherPrivate = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipherPrivate.init(Cipher.DECRYPT_MODE, privateKey);
            // A wrong key or altered ciphertext fails here with BadPaddingException, which is
            // rethrown as SymphonyEncryptionException.
            decryptedData = cipherPrivate.doFinal(Base64.decodeBase64(encryptedString));
        } catch (NoSuchAlgorithmException|NoSuchPaddingException |
                IllegalBlockSizeException|BadPaddingException|InvalidKeyException e) {
            throw new SymphonyEncryptionException(e);
        }

        return new String(decryptedData);
    }

    public static String decryptWithPrivateKey(final String encryptedString, final String privateKeyPem) throws SymphonyPEMFormatException, SymphonyEncryptionException {
        // The PEM text is parsed before any cipher work, so a malformed key fails here and never
        // reaches decryption.
        PrivateKey privateKey = Converter.getPrivateKeyFromPem(privateKeyPem);
        return decryptWithPrivateKey(encryptedString, privateKey);
    }
}
