/*
 * Exchanges a single Auth for a token by POSTing an empty body to the IdM tokens path, and returns
 * the reply's "access_token" string together with the raw body. Any exception fails the response
 * and carries the cause.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.Auth;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.Response;

public class FetchJwtFromSkeyAction extends AbstractSymphonyAction {

  public static final String JWT_PATH = "/login/idm/tokens";
  private Auth symAuth;

  public FetchJwtFromSkeyAction(Auth auth, SymphonyClient client) {
    // No AuthProvider is stored, so the inherited getSymphonyAuth and getKeyManagerAuth would
    // throw NullPointerException; this action uses symAuth directly.
    super(null, client);
    this.symAuth = auth;
  }

  @Override
  public InformationResponse<String> serverAction() {
    InformationResponse<String> ret = new InformationResponse<>();
    // The empty string is sent as the body, and the response is closed when the block exits.
    try (Response resp = getClient().doPost(symAuth, JWT_PATH, "")) {
      ret.setStatusCode(resp.getStatus());
      String blob = resp.readEntity(String.class);
      ret.setJsonBlob(blob);
      ret.setInfo(getClient().getStringFromJsonObj(blob, "access_token", new ObjectMapper()));
      ret.setFailed(false);
    } catch (Exception e) {
      ret.setFailedReason(e);
      ret.setFailed(true);
    }
    return ret;
  }
}
