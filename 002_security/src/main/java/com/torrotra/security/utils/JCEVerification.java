/*
 * Checks whether the installed cryptography policy allows AES keys of at least 256 bits;
 * errorMessage is text for callers to show when that check fails.
 */
package com.torrotra.security.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

public class JCEVerification {
    public static final String errorMessage = "Attention!!! Important!!! " +
            "Java Cryptography Extension is not configured properly on this system. " +
                                              "Unlimited Strength Policy is required.";

    public static boolean verify() {

        // If AES is unavailable, -1 stays in place, so verify returns false instead of throwing.
        int maxKeyLength = -1;
        try {
            maxKeyLength = Cipher.getMaxAllowedKeyLength("AES");
        } catch (NoSuchAlgorithmException e) {
            // ignore in here
        }

        return maxKeyLength >= 256;
    }
}
