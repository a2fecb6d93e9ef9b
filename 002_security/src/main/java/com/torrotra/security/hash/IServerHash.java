/*
 * Contract for hashing a password and checking a password against a stored hash string.
 */
package com.torrotra.security.hash;

public interface IServerHash {
  String hashPassword(String password ) ;

  boolean verifyPassword(String password, String hashStr ) ;

}
