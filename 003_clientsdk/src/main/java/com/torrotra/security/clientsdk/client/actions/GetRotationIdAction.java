/*
 * Looks up crypto rotation info for a list of thread ids in one POST: it sends the ids as a JSON
 * array and reads back one entry per thread. A 200 reply must be an object whose "data" array
 * holds entries with "streamId" and "cryptoRotationInfo". Each entry becomes a
 * ThreadRotationIdInfo with its accepted id, accepted range and retired id. If any status other
 * than 200 comes back, or any exception is thrown, the response fails; a single entry without
 * rotation info fails the whole lookup.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.CryptoRotationInfoNotFoundException;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.v2.model.RotationIdInfoList;
import com.torrotra.security.v2.model.ThreadRotationIdInfo;

import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetRotationIdAction extends AbstractSymphonyAction {

  private static final String TARGET_URL = "/keystore/cryptoRotationInfo/multiple";
  private final List<String> threadIds;

  public GetRotationIdAction(AuthProvider auth, SymphonyClient client, List<String> threadIds) {
    super(auth, client);
    this.threadIds = threadIds;
  }

  @Override
  public ActionResponse serverAction() {
    Response resp = null;
    try {
      String payload = constructPostBody(threadIds);
      resp = getClient().doPost(getSymphonyAuth(), TARGET_URL, payload);

      InformationResponse<RotationIdInfoList> informationResponse = new InformationResponse<>();

      // Fails with a null reason; the status is only logged and not stored, and the body is never
      // read.
      if (resp.getStatus() != 200) {
        LOGGER.error("Request failed. Status: {}", resp.getStatus());
        informationResponse.setFailed(true);
        informationResponse.setFailedReason(null);
        return informationResponse;
      }

      String jsonStr = resp.readEntity(String.class);
      RotationIdInfoList rotationIdInfo = parseResponse(jsonStr);

      informationResponse.setFailed(false);
      informationResponse.setInfo(rotationIdInfo);
      return informationResponse;
    } catch (Throwable e) {
      LOGGER.error("Could not retrieve rotationId for threadIds: " + threadIds, e);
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

  /**
   * A null list gives a null payload. Otherwise the result is a JSON array: ["t1","t2"] for two
   * ids and "[]" for an empty list.
   */
  public String constructPostBody(List<String> threadIds) throws JsonProcessingException {
    if (threadIds == null) {
      return null;
    } else {
      return MAPPER.writeValueAsString(threadIds);
    }
  }

  /**
   * Throws IOException for a null body or a missing or non-array "data" field, and throws
   * CryptoRotationInfoNotFoundException when an entry has no rotation info.
   */
  public RotationIdInfoList parseResponse(String jsonStr) throws IOException, CryptoRotationInfoNotFoundException {
    if (jsonStr == null) {
      LOGGER.warn("No response from Symphony");
      throw new IOException("No response from Symphony");
    }
    JsonNode arrNode = MAPPER.readTree(jsonStr).get("data");
    if (arrNode == null || !arrNode.isArray()) {
      LOGGER.warn("Broken response from Symphony: {}", jsonStr);
      throw new IOException("Broken response from Symphony - data response is empty");
    }
    List<ThreadRotationIdInfo> list = new ArrayList<>(arrNode.size());
    // Stops at the first entry without cryptoRotationInfo, so the earlier entries already parsed
    // are discarded.
    for (JsonNode objNode : arrNode) {
      JsonNode rotationInfoNode = objNode.get("cryptoRotationInfo");
      if (rotationInfoNode == null) {
        // A missing streamId makes get return null, and the call then throws NullPointerException.
        String streamId = objNode.get("streamId").asText();
        LOGGER.warn("Could not to fetch RotationInfo for thread {} . Reason: {}", streamId, objNode.get("errorResponse"));
        throw new CryptoRotationInfoNotFoundException("No RotationInfo could be found for thread " + streamId);
      }
      // asInt coerces values: a numeric string such as "5" gives 5 and a non-numeric value gives
      // 0. A missing field makes get return null, which throws NullPointerException.
      ThreadRotationIdInfo info = new ThreadRotationIdInfo(objNode.get("streamId").asText(),
        rotationInfoNode.get("acceptedRotationId").asInt(),
        rotationInfoNode.get("acceptedRotationRange").asInt(),
        rotationInfoNode.get("retiredRotationId").asInt());
      list.add(info);
    }

    return new RotationIdInfoList(list);
  }
}
