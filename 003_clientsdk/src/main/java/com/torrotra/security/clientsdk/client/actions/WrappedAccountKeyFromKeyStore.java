/*
 * Fetches one wrapped account key from the key store with a GET. The request identifies the key by
 * certificate id and rotation id, and adds user id and version when given. The request is repeated
 * while the server answers 503. A 200 reply yields the Base64-decoded "wrappedAccountKey" bytes as
 * info. Any other final status is marked failed, and exceptions are logged with the cert id and
 * stored as the reason.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class WrappedAccountKeyFromKeyStore extends AbstractSymphonyAction {
  private static final String WAK_KEYSTORE_URL = "/keystore/wrappedAccountKeys/one";
  private final long certId;
  /**
   * These three are boxed so a caller can leave them null. Null userId and version are left out of
   * the query.
   */
  private final Long userId;
  private final Long rotationId;
  private final Integer version;

  public WrappedAccountKeyFromKeyStore(AuthProvider auth, SymphonyClient client, long certId, Long userId, Long rotationId, Integer version) {
    super(auth, client);
    this.certId = certId;
    this.userId = userId;
    this.rotationId = rotationId;
    this.version = version;
  }

  @Override
  public InformationResponse<byte[]> serverAction() {
    InformationResponse<byte[]> ret = new InformationResponse<byte[]>();
    MultivaluedMap<String, Object> map = new MultivaluedHashMap<String, Object>();
    map.add("certId", String.valueOf(certId));
    // rotationId is always added. When it is null, String.valueOf sends the text "null".
    map.add("rotationId", String.valueOf(rotationId));
    if (userId != null) {
      map.add("userId", String.valueOf(userId));
    }
    if (version != null) {
      map.add("version", String.valueOf(version));
    }
    Response response = null;
    try {
      int i = 0;
      // Makes up to RETRY_LIMIT requests. Each 503 is followed by a RETRY_DELAY sleep, including
      // the last one, and the previous 503 response is closed before the next request.
      do {
        if (response != null) {
          response.close();
        }
        response = this.getClient().doGet(getSymphonyAuth(),
            WAK_KEYSTORE_URL, map);
        i++;
        if (response.getStatus() == 503) {
          Thread.sleep(RETRY_DELAY);
        }
      } while (response.getStatus() == 503 && i < RETRY_LIMIT);

      ret.setStatusCode(response.getStatus());
      // A non-200 result carries only the status and the failed flag; the body is not read.
      if (response.getStatus() != 200) {
        response.close();
        ret.setFailed(true);
        return ret;
      }

      String responseStr = response.readEntity(String.class);
      // The key travels as a Base64 string inside the JSON, and decoding turns it back into the
      // raw wrapped key bytes.
      ret.setInfo(Base64.decodeBase64(this.getClient().getStringFromJsonObj(responseStr, "wrappedAccountKey", new ObjectMapper())));
      ret.setFailed(false);
      return ret;
    } catch (Exception e) {
      LOGGER.error("Could not fetch wrapped account key from key store by cert id " + this.certId, e);
      ret.setFailedReason(e);
      ret.setFailed(true);
      return ret;
    } finally {
      if (response != null) {
        response.close();
      }

    }
  }
}
