package com.torrotra.security.v2.hsm;

/**
 * HSM Utils class
 */
public class HSMUtils {

  /**
   * Pad PEM string with spaces to a multiple of 16 characters.
   * @param PEM public key string
   * @return padded public key string
   */
  public static String padPEMStr(String PEM) {

    // A length already a multiple of 16, empty included, is returned unchanged. Length 20 gets 12
    // spaces, reaching 32.
    if (PEM.length() % 16 != 0) {
      final int paddingLen = 16 - (PEM.length() % 16);
      final StringBuilder outputBuffer = new StringBuilder(paddingLen);
      for (int i = 0; i < paddingLen; i++) {
        outputBuffer.append(" ");
      }
      PEM += outputBuffer.toString();
    }

    return PEM;
  }

  /**
   * Unpad PEM string, ending it with a newline.
   * @param PEM public key string
   * @return unpadded public key string
   */
  public static String unpadPEMStr(String PEM) {
    // trim also removes leading whitespace and any trailing newline, so the result ends with
    // exactly one newline.
    return PEM.trim() + "\n";
  }

  //Prevent instantiation
  private HSMUtils(){}
}
