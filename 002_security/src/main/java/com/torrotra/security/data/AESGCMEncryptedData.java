/*
 * Holds the three parts of an AES-GCM result, ciphertext, tag and IV, keeping the arrays passed
 * in.
 */
package com.torrotra.security.data;

import org.apache.commons.lang.ArrayUtils;

public class AESGCMEncryptedData {

    private byte[] cipherData;
    private byte[] tag;
    private byte[] iv;

    public AESGCMEncryptedData(byte[] cipherData, byte[] tag, byte[] iv) {
        this.cipherData = cipherData;
        this.tag = tag;
        this.iv = iv;
    }

    public byte[] getCipherData() {
        return cipherData;
    }

    public byte[] getTag() {
        return tag;
    }

    public byte[] getIV() {
        return iv;
    }
    
    /**
     * Returns ciphertext followed by tag in one new array, for consumers that need the joined
     * form.
     */
    public byte[] getCipherDataAndTag() {
      return ArrayUtils.addAll(cipherData, tag);
  }
}
