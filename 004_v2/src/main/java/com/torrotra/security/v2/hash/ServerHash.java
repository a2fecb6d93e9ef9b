package com.torrotra.security.v2.hash;

import org.mindrot.jbcrypt.BCrypt;

/**
 * The implementation of the hash that is used to hash the password on the server.
 */
public class ServerHash implements IServerHash {

  @Override
  public String hashPassword (final String clientPassword) {
    // A fresh salt on every call, so hashing one password twice gives different strings.
    return BCrypt.hashpw(clientPassword, BCrypt.gensalt());
  }

  @Override
  public boolean verifyPassword(final String clientPassword, final String mongoPassword) {

    // A null on either side counts as a mismatch.
    if(clientPassword == null || mongoPassword == null) {
      return false;
    }

    return BCrypt.checkpw(clientPassword, mongoPassword);

  }
}
