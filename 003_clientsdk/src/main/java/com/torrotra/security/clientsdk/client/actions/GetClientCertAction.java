/*
 * Fetches one client certificate by certId, optionally scoped to a userId, and retries while the
 * server answers 503. A 200 reply is parsed into a ClientCert built from the numeric ids, the
 * version, the certificate text and the Base64-decoded wrapped RSA key. A 422 or a 503 that is
 * still there after the retries fails at once. Other statuses fail after the body is parsed, and
 * every throwable becomes a failed response.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.v2.exceptions.ClientCertException;
import com.torrotra.security.v2.model.ClientCert;

import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class GetClientCertAction extends AbstractSymphonyAction {

  private static final String TARGET_URL = "/keystore/clientCerts/one";
  /**
   * May be null; the query then carries only certId.
   */
  private final Long userId;

  private final long certId;

  /**
   * Holds the certificate parsed by the most recent call; each call overwrites it, including with
   * null.
   */
  private ClientCert clientCert;

  public GetClientCertAction(AuthProvider auth, SymphonyClient client, Long userId, long certId) {
    super(auth, client);
    this.userId = userId;
    this.certId = certId;
  }

  @Override
  public ActionResponse serverAction() {
    Response resp = null;
    try {
      int i = 0;
      // Up to RETRY_LIMIT requests. The sleep also follows the last 503, so the worst case is 5
      // requests and 2.5 s of sleep. A 503 is closed before the next request.
      do {
        if (resp != null) {
          resp.close();
        }
        if (userId != null) {
          resp = getClient().doGet(getSymphonyAuth(), TARGET_URL, "userId", "" + userId, "certId", "" + certId);
        } else {
          resp = getClient().doGet(getSymphonyAuth(), TARGET_URL, "certId", "" + certId);
        }
        i++;
        if (resp.getStatus() == 503) {
          Thread.sleep(RETRY_DELAY);
        }
      } while (resp.getStatus() == 503 && i < RETRY_LIMIT);
      InformationResponse<ClientCert> informationResponse = new InformationResponse<>();
      informationResponse.setStatusCode(resp.getStatus());

      // The body is not read here, and the failure reason stays null.
      if (resp.getStatus() == 422 || resp.getStatus() == 503) {
        informationResponse.setFailed(true);
        informationResponse.setFailedReason(null);
        return informationResponse;
      }

      String jsonStr = resp.readEntity(String.class);
      // Parsing happens before the status check, so a non-200 body that is not JSON, or lacks a
      // field, throws and ends in the catch, which drops the status code.
      clientCert = parseResponse(jsonStr);

      if (resp.getStatus() == 200) {
        informationResponse.setFailed(false);
        informationResponse.setInfo(clientCert);
      } else {
        informationResponse.setFailed(true);

        // A 404 leaves the reason null, as 422 and 503 do; any other non-200 status gets an
        // exception naming its code.
        if (resp.getStatus() != 404) {
          informationResponse.setFailedReason(new Exception("Received response with error code: " + resp.getStatus()));
        }
      }
      return informationResponse;
    } catch (Throwable e) {
      LOGGER.error("Could not retrieve a client cert for user: " + userId + " and certId: " + certId, e);
      InformationResponse<String> emptyResp = new InformationResponse<>();
      emptyResp.setFailed(true);
      emptyResp.setFailedReason(e);
      return emptyResp;
    } finally {
      if (resp != null) {
        resp.close();
      }
    }
  }

  @SuppressWarnings("unchecked")
  private ClientCert parseResponse(String jsonStr) throws IOException, ClientCertException {
    if (jsonStr == null) {
      LOGGER.warn("No response from Symphony");
      throw new IOException("No response from Symphony");
    }
    Map<String, Object> data = MAPPER.readValue(jsonStr, HashMap.class);
    Map<String, Object> certInfo = (Map) data.get("data");

    if (certInfo == null) {
      LOGGER.warn("Broken response from Symphony: " + jsonStr);
      return null;
    }
    // Going through toString accepts numbers and numeric strings alike: "userId": 42 and "userId":
    // "42" both give 42L. A missing field throws NullPointerException.
    long userId = Long.valueOf(certInfo.get("userId").toString());
    long certId = Long.valueOf(certInfo.get("certId").toString());
    int version = Integer.valueOf(certInfo.get("version").toString());
    String clientCertString = (String) certInfo.get("clientCert");
    String wrappedRsaKey = (String) certInfo.get("wrappedRSAKey");

    // The certificate text is kept as its UTF-8 bytes, while the wrapped key is Base64-decoded.
    return new ClientCert(userId, certId, version, clientCertString.getBytes(StandardCharsets.UTF_8), Base64.decodeBase64(wrappedRsaKey));
  }

}
