/*
 * Names the cipher modes; the RSA combinations use ECB.
 */
package com.torrotra.security.v2;

public enum Modes {
  CBC,
  GCM,
  ECB,
}
