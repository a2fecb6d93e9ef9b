// Stand-in for the outside native crypto library, written for this project from its callers.
// It does the real work on JCE.
package com.gs.ti.wpt.lc.security.cryptolib;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-2 digests.
 */
public class SHA {

    /**
     * @return the 32-byte SHA-256 digest of data
     */
    public static byte[] SHA2x256(byte[] data) throws SymphonyInputException, SymphonyEncryptionException {
        if (data == null) {
            throw new SymphonyInputException("No data to hash");
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new SymphonyEncryptionException(e);
        }
    }
}
