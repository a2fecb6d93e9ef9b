package com.torrotra.security.v2.hash;

/**
 * The interface to use to hash the password on the client end.
 */
public interface IClientHash {
  /**
   * The salt is passed in rather than generated inside.
   */
  String getClientHashedPassword(String clearTextPassword, String salt);
}
