/*
 * Authentication strategies used by Auth.authIfNeeded. Each of SHARED_SECRET, JWT_SHARED_SECRET,
 * RSA and PASSWORD overrides doAuth to read a stored credential from the Auth, run the matching
 * authenticator, and write the resulting session key and CSRF token back onto the Auth.
 * INDETERMINATE inherits the base doAuth, which always throws. Checked failures are logged and
 * wrapped in the unchecked UnauthorizedException, whose message names the constant through this.
 */
package com.torrotra.security.clientsdk.client;

import com.torrotra.security.clientsdk.client.actions.FetchJwtFromSkeyAction;
import com.torrotra.security.clientsdk.client.actions.InformationResponse;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyNativeException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;

import jakarta.ws.rs.ProcessingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum AuthMethod {
  /**
   * Returned by Auth.determineAuth when no credential is stored; it has no body, so it gets the
   * throwing default doAuth.
   */
  INDETERMINATE,

  SHARED_SECRET {
    @Override
    public void doAuth(Auth auth, SymphonyClient client, String[] requestHash,
        String[] sendHash) {
      try {
        performSharedKeyAuth(auth, client, requestHash, sendHash);
      } catch (SymphonyNativeException e) {
        LOGGER.error("Could not fetch key", e);
        throw new UnauthorizedException("Could not fetch key", e);
      } catch (ClientAuthenticatorException | InvalidKeyException | NoSuchAlgorithmException
          | ProcessingException | SymphonyInputException | SymphonyEncryptionException e) {
        LOGGER.error("Shared key authentication {} {} failed", requestHash, sendHash, e);
        throw new UnauthorizedException("Could not authenticate client using method: " + this, e);
      }
    }
  },

  /**
   * Runs the shared-key login first, because the JWT request relies on the session that login
   * stores on the Auth.
   */
  JWT_SHARED_SECRET {
    @Override
    public void doAuth(Auth auth, SymphonyClient client, String[] requestHash,
        String[] sendHash) {
      try {
        performSharedKeyAuth(auth, client, requestHash, sendHash);

        // Fetch a JWT token obtained from the shared key session and keep it on the auth
        FetchJwtFromSkeyAction jwtAction = new FetchJwtFromSkeyAction(auth, client);
        InformationResponse<String> ir = jwtAction.serverAction();
        // The token is stored before the failure check, so on failure the Auth still holds
        // whatever info the response carried.
        auth.setJwtToken(ir.getInfo());
        if (ir.isFailed()) {
          // Thrown inside the try, so the catch below logs it and rewraps it as
          // UnauthorizedException.
          throw new ClientAuthenticatorException("Could not generate JWT", (Exception)ir.getFailedReason());
        }
      } catch (SymphonyNativeException e) {
        LOGGER.error("Could not fetch key", e);
        throw new UnauthorizedException("Could not fetch key", e);
      } catch (ClientAuthenticatorException | InvalidKeyException | NoSuchAlgorithmException
          | ProcessingException | SymphonyInputException | SymphonyEncryptionException e) {
        LOGGER.error("Shared key authentication {} {} failed", requestHash, sendHash, e);
        throw new UnauthorizedException("Could not authenticate client using method: " + this, e);
      }
    }
  },

  RSA {
    @Override
    public void doAuth(Auth auth, SymphonyClient client, String[] requestHash,
        String[] sendHash) {
      try {
        RSAClientAuthenticator rsaClientAuthenticator = new RSAClientAuthenticator(
            client, requestHash, sendHash);
        // A missing RSA key makes fetchRSAPrivateKey throw NullPointerException, which none of
        // these catches handle, so it propagates as is.
        AuthenticationKey key = new AuthenticationKey(auth.fetchRSAPrivateKey());

        Session session = rsaClientAuthenticator.authenticate(auth, key, auth.getAccountName(),
            auth.getCsrfTokenName());

        auth.setSession(session.getSKey());
        auth.setCsrfToken(session.getCsrfToken());
      } catch (SymphonyNativeException e) {
        // As in the shared secret methods, a native failure fetching the key is turned into
        // UnauthorizedException.
        LOGGER.error("Could not fetch the RSA key", e);
        throw new UnauthorizedException("Could not fetch the RSA key", e);
      } catch (ClientAuthenticatorException | ProcessingException | SymphonyInputException
          | SymphonyEncryptionException | SymphonyPEMFormatException
          | UnsupportedEncodingException e) {
        LOGGER.error("RSA key authentication {} {} failed", requestHash, sendHash, e);
        throw new UnauthorizedException("Could not authenticate client using method: " + this, e);
      }
    }
  },

  /**
   * There is no native-exception catch because fetchMyPassword does not declare one; IOException
   * also covers UnsupportedEncodingException.
   */
  PASSWORD {
    @Override
    public void doAuth(Auth auth, SymphonyClient client, String[] requestHash,
        String[] sendHash) {
      try {
        PasswordClientAuthenticator passwordAuthenticator = new PasswordClientAuthenticator(client,
            requestHash, sendHash);
        Session session = passwordAuthenticator.authenticate(auth, auth.fetchMyPassword(), auth.getAccountName(),
            auth.getCsrfTokenName());

        auth.setSession(session.getSKey());
        auth.setCsrfToken(session.getCsrfToken());
      } catch (ClientAuthenticatorException | IOException | ProcessingException
          | SymphonyInputException | SymphonyEncryptionException e) {
        LOGGER.error("Password authentication failed", e);
        throw new UnauthorizedException("Could not authenticate client using method: " + this, e);
      }
    }
  };

  /**
   * Declared after the constants, which is allowed because the constant bodies only read it inside
   * doAuth, after class initialization has set it.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(AuthMethod.class);

  /**
   * The default when no method is specified. Always throws UnauthorizedException.
   *
   * @param auth service auth
   * @param client client instance
   */
  public void doAuth(Auth auth, SymphonyClient client, String[] requestHash,
      String[] sendHash) {
    throw new UnauthorizedException(
        "Token expired but no auth method defined.  "
            + "Caller must re-initialize client with new Auth instances");
  }

  /**
   * Shared by SHARED_SECRET and JWT_SHARED_SECRET. It reads the shared key, authenticates, and
   * stores the session key and CSRF token on the Auth; a missing key surfaces as
   * NullPointerException.
   */
  protected void performSharedKeyAuth(Auth auth, SymphonyClient client,
      String[] requestHash, String[] sendHash)
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException,
      ClientAuthenticatorException, NoSuchAlgorithmException, InvalidKeyException {
    SharedKeyClientAuthenticator sharedKeyAuthenticator = new SharedKeyClientAuthenticator(client,
        requestHash, sendHash);
    AuthenticationKey key = new AuthenticationKey(auth.fetchSecretKey());
    Session session = sharedKeyAuthenticator.authenticate(auth, key, auth.getAccountName(),
        auth.getCsrfTokenName());

    auth.setSession(session.getSKey());
    auth.setCsrfToken(session.getCsrfToken());
  }
}
