// Stand-in for the outside native crypto library, written for this project from its callers.
// It does the real work on BouncyCastle, which takes the password as raw bytes.
package com.gs.ti.wpt.lc.security.cryptolib;

import com.torrotra.security.exceptions.SymphonyInputException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Password-based key derivation.
 */
public class PBKDF {

    /**
     * PBKDF2 with HMAC-SHA256.
     *
     * @return the 32-byte derived key
     */
    public static byte[] PBKDF2_SHA256(byte[] password, byte[] salt, int iterations)
            throws SymphonyInputException {
        if (password == null || salt == null || iterations < 1) {
            throw new SymphonyInputException("Password, salt and a positive iteration count are required");
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(password, salt, iterations);
        return ((KeyParameter) generator.generateDerivedParameters(256)).getKey();
    }
}
