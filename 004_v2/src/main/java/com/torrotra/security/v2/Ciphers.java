/*
 * Names the two ciphers that an algorithm combination can be built from.
 */
package com.torrotra.security.v2;

public enum Ciphers {
  AES,
  RSA,
}
