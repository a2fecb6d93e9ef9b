/*
 * Contract for hashing a clear-text password with a caller-supplied salt.
 */
package com.torrotra.security.hash;

public interface IClientHash {
          String getClientHashedPassword(String clearTextPassword, String hashSalt);

}
