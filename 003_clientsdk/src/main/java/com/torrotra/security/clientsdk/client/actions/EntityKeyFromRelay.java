/*
 * Fetches the entity key from the key manager with the key manager credentials, reads one field
 * from the JSON object it returns, and gives back its Base64-decoded bytes in an EntityKeyInfo. A
 * non-200 status, an empty or null body object, a missing field, or any exception each yield a
 * failed response.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.EntityKeyInfo;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class EntityKeyFromRelay extends AbstractSymphonyAction {

  /**
   * Relative key manager path and the JSON field that holds the Base64 key; both are protected and
   * non-final, so subclasses can change them.
   */
  protected String ekRelayURL = "keys/entityKey";
  protected String keyAttribute = "entityKey";

  /**
   * Constructs an EntityKeyFromRelay.
   */
  public EntityKeyFromRelay(AuthProvider auth, SymphonyClient client) {
    super(auth, client);
  }

  @Override
  public InformationResponse<EntityKeyInfo> serverAction() {
    InformationResponse<EntityKeyInfo> ret = new InformationResponse<>();
    EntityKeyInfo info = new EntityKeyInfo();

    Response response = getClient().doKeyManagerGet(getKeyManagerAuth(), ekRelayURL);
    try {
      ret.setStatusCode(response.getStatus());
      if (response.getStatus() == 200) {
        String responseStr = response.readEntity(String.class);
        // A body of an empty object or a JSON null both fail below with "Must have an entity key".
        Map m = MAPPER.readValue(responseStr, HashMap.class);
        if (m == null || m.size() == 0) {
          ret.setFailedReason(new IllegalArgumentException("Must have an entity key"));
          ret.setFailed(true);
          return ret;
        }
        // A non-string value throws ClassCastException here, which the catch below turns into a
        // failure.
        String entityKey = (String) m.get(keyAttribute);
        if (entityKey == null) {
          ret.setFailedReason(new IllegalArgumentException("Entity key is missing"));
          ret.setFailed(true);
          return ret;
        }
        info.entitKey = Base64.decodeBase64(entityKey);
        ret.setInfo(info);
        ret.setFailed(false);
      } else {
        // Fails with no reason set; the status code recorded above is the only detail.
        ret.setFailed(true);
      }
      return ret;
    } catch (Exception e) {
      LOGGER.error("Could not fetch entity key", e);
      ret.setFailedReason(e);
      ret.setFailed(true);
      return ret;
    } finally {
      // Runs on every path, including the early returns above.
      response.close();
    }

  }
}
