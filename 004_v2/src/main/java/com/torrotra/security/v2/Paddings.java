/*
 * Names the RSA paddings; the AES combinations leave padding unset.
 */
package com.torrotra.security.v2;

public enum Paddings {
  OAEP,
  PKCS1,
}
