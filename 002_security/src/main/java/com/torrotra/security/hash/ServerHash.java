package com.torrotra.security.hash;

import org.mindrot.jbcrypt.BCrypt;

/*
  This class encapsulates the logic of bcrypting the 
  client provided hash on the server side prior to 
  storing it in the database.
*/
public class ServerHash implements IServerHash {
  @Override
  public String hashPassword(String clientPassword) {
      return BCrypt.hashpw(clientPassword, BCrypt.gensalt());
  }

  @Override
  public boolean verifyPassword(String clientPassword, String mongoPassword) {
      // Null on either side means no match rather than a BCrypt error.
      if ( (clientPassword == null) || (mongoPassword == null) ) {
        return false;
      }

      return BCrypt.checkpw(clientPassword, mongoPassword);
  }
}
