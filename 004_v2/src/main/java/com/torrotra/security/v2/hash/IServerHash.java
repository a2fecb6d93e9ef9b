package com.torrotra.security.v2.hash;

/**
 * The interface to use to hash the plain password (possibly pre-hashed at client
 * side) on server side.
 */
public interface IServerHash {

  String hashPassword(String password);

  /**
   * The second argument is a stored hash, not a plain password.
   */
  boolean verifyPassword(String clientPassword, String mongoHashedPassword);

}
