/*
 * Pads PEM text with trailing spaces to a multiple of 16 characters, and strips it back, adding
 * one newline.
 */
package com.torrotra.security.hsm;

public class HSMUtils {

    public static String padPEMStr(String PEM) {
        if (PEM.length() % 16 != 0) {
            // pad with spaces up to a multiple of 16
            int paddingLen = 16 - PEM.length() % 16;
            // For example, a length of 35 gives 35 % 16 = 3, so 13 spaces bring it to 48.
            StringBuffer outputBuffer = new StringBuffer(paddingLen);
            for (int i = 0; i < paddingLen; i++) {
                outputBuffer.append(" ");
            }
            PEM = PEM + outputBuffer.toString();
        }
        return PEM;
    }

    public static String unpadPEMStr(String PEM) {
        // trim also drops any leading whitespace and original trailing newline before exactly one
        // newline is appended.
        return PEM.trim() + '\n';
    }
}
