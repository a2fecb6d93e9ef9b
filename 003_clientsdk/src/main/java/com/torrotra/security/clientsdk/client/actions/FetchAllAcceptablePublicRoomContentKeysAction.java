/*
 * Fetches every wrapped content key for public rooms in one GET and maps each rotation id to its
 * Base64-decoded key bytes. The reply must be a JSON object whose "data" list holds entries with
 * "rotationId" and "wrappedContentKey". A non-200 status records the status and body. An optional
 * listener is notified both on that path and when any exception is thrown; the exception path also
 * sets an empty map as the result.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.ExceptionListener;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class FetchAllAcceptablePublicRoomContentKeysAction extends AbstractSymphonyAction {

  static final String PATH = "/keystore/v1/wrappedContentKeys/public";
  /**
   * Guava Optional; it is absent when the two-argument constructor is used, so nothing is
   * notified.
   */
  private Optional<ExceptionListener> listener;

  public FetchAllAcceptablePublicRoomContentKeysAction(AuthProvider auth, SymphonyClient client) {
    this(auth, client, Optional.absent());
  }

  public FetchAllAcceptablePublicRoomContentKeysAction(AuthProvider auth, SymphonyClient client, Optional<ExceptionListener> listenerOption) {
    super(auth, client);
    this.listener = listenerOption;
  }

  @Override
  public InformationResponse<Map<Long, byte[]>> serverAction() {
    InformationResponse<Map<Long, byte[]>> informationResponse = new InformationResponse<>();
    try {
      Response response = getClient().doGet(getSymphonyAuth(), PATH);
      if (response.getStatus() == 200) {
        String responseString = response.readEntity(String.class);
        ObjectMapper objectMapper = new ObjectMapper();
        TypeReference<HashMap<String, Object>> mapTypeReference = new TypeReference<HashMap<String, Object>>() {
        };
        Map<String, Object> responseMap = objectMapper.readValue(responseString, mapTypeReference);
        // A missing "data" list makes the loop throw NullPointerException, which is handled below.
        List<Map<String, Object>> data = (List<Map<String, Object>>) responseMap.get("data");
        Map<Long, byte[]> contentKeyViewMap = new HashMap<>();
        for (Map<String, Object> wrappedContentKeyView : data) {
          // Jackson reads JSON integers that fit an int as Integer, so {"rotationId": 7} becomes
          // key 7L below; a larger value arrives as Long and the cast throws.
          Integer rotationId = (Integer) wrappedContentKeyView.get("rotationId");
          String wrappedContentKey = (String) wrappedContentKeyView.get("wrappedContentKey");
          byte[] decodedWrappedContentKey = Base64.decodeBase64(wrappedContentKey);
          // If a rotationId appears twice, the later entry replaces the earlier key.
          contentKeyViewMap.put(rotationId.longValue(), decodedWrappedContentKey);
        }
        informationResponse.setInfo(contentKeyViewMap);
        informationResponse.setFailed(false);
      } else {
        String responseString = response.readEntity(String.class);
        LOGGER.error("Received error response: " + responseString + ", error code: " + response.getStatus());
        informationResponse.setFailed(true);
        // Status code and body are recorded only on this path; a 200 reply leaves the status code
        // at 0.
        informationResponse.setStatusCode(response.getStatus());
        informationResponse.setJsonBlob(responseString);
        if (listener.isPresent()) {
          listener.get().onException();
        }
      }
    } catch (Exception e) {
      LOGGER.error("Could not retrieve public room content keys", e);
      if (listener.isPresent()) {
        listener.get().onException();
      }
      informationResponse.setFailed(true);
      // Any keys decoded before the exception are dropped, and callers get an empty map rather
      // than null.
      informationResponse.setInfo(Collections.emptyMap());
      informationResponse.setFailedReason(e);
    }
    return informationResponse;
  }
}
