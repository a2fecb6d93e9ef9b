// Stand-in for the outside native crypto library, written for this project from its callers.
// It does the real work on JCE.
package com.gs.ti.wpt.lc.security.cryptolib;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in GCM mode (tag kept apart from the ciphertext) and in CBC mode without padding.
 */
public class AES {

    private static final int TAG_LENGTH = 16;

    /**
     * Encrypts with AES-GCM.
     *
     * @param tag receives the 16-byte authentication tag
     * @return the ciphertext, without the tag
     */
    public static byte[] EncryptGCM(byte[] plaintext, byte[] aad, byte[] key, byte[] iv, byte[] tag)
            throws SymphonyInputException, SymphonyEncryptionException {
        checkGCM(plaintext, key, iv, tag);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH * 8, iv));
            if (aad != null) {
                cipher.updateAAD(aad);
            }
            byte[] out = cipher.doFinal(plaintext);
            System.arraycopy(out, out.length - TAG_LENGTH, tag, 0, TAG_LENGTH);
            return Arrays.copyOf(out, out.length - TAG_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new SymphonyEncryptionException(e);
        }
    }

    /**
     * Decrypts with AES-GCM. A tag that does not verify throws.
     */
    public static byte[] DecryptGCM(byte[] ciphertext, byte[] aad, byte[] key, byte[] iv, byte[] tag)
            throws SymphonyInputException, SymphonyEncryptionException {
        checkGCM(ciphertext, key, iv, tag);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH * 8, iv));
            if (aad != null) {
                cipher.updateAAD(aad);
            }
            byte[] in = Arrays.copyOf(ciphertext, ciphertext.length + TAG_LENGTH);
            System.arraycopy(tag, 0, in, ciphertext.length, TAG_LENGTH);
            return cipher.doFinal(in);
        } catch (GeneralSecurityException e) {
            throw new SymphonyEncryptionException(e);
        }
    }

    /** Encrypts with AES-CBC; the data length must be a multiple of 16. */
    public static byte[] EncryptCBC(byte[] plaintext, byte[] key, byte[] iv)
            throws SymphonyInputException, SymphonyEncryptionException {
        return cbc(Cipher.ENCRYPT_MODE, plaintext, key, iv);
    }

    /** Decrypts with AES-CBC; no padding is removed. */
    public static byte[] DecryptCBC(byte[] ciphertext, byte[] key, byte[] iv)
            throws SymphonyInputException, SymphonyEncryptionException {
        return cbc(Cipher.DECRYPT_MODE, ciphertext, key, iv);
    }

    private static byte[] cbc(int mode, byte[] data, byte[] key, byte[] iv)
            throws SymphonyInputException, SymphonyEncryptionException {
        if (data == null || key == null || iv == null) {
            throw new SymphonyInputException("Data, key and IV are required");
        }
        if (data.length % 16 != 0) {
            throw new SymphonyInputException("Data length must be a multiple of 16 bytes");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SymphonyEncryptionException(e);
        }
    }

    private static void checkGCM(byte[] data, byte[] key, byte[] iv, byte[] tag) throws SymphonyInputException {
        if (data == null || key == null || iv == null || tag == null) {
            throw new SymphonyInputException("Data, key, IV and tag are required");
        }
        if (tag.length != TAG_LENGTH) {
            throw new SymphonyInputException("The tag must be " + TAG_LENGTH + " bytes");
        }
    }
}
