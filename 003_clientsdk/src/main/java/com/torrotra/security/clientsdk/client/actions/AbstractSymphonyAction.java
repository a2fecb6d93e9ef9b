package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.Auth;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;
import com.torrotra.security.v2.helper.IClientCryptoHandler;

import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSymphonyAction {

  /**
   * Shared Jackson mapper. It is thread-safe once configured, and nothing here changes its
   * configuration.
   */
  protected static final ObjectMapper MAPPER = new ObjectMapper();
  /**
   * Used by subclasses that retry on 503: at most five attempts, 500 ms apart.
   */
  protected static final int RETRY_LIMIT = 5;
  protected static final long RETRY_DELAY = 500L;
  protected static Logger LOGGER;

  private SymphonyClient client;
  private AuthProvider authProvider;

  protected AbstractSymphonyAction(AuthProvider authProvider, SymphonyClient client) {
    this.authProvider = authProvider;
    this.client = client;
    // The logger is static and shared, so each construction rebinds it to the newest subclass and
    // all actions then log under that class name.
    AbstractSymphonyAction.LOGGER = LoggerFactory.getLogger(getClass());
  }

  public abstract ActionResponse serverAction();

  /**
   * Form encoding, not path encoding: "a b&c" becomes "a+b%26c". UTF-8 is always supported, so the
   * catch does not run in practice.
   */
  protected String encodeToUrl(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException("Could not encode " + s, e);
    }
  }

  public String decryptMsg(IClientCryptoHandler handler, String msgAsBase64String, byte[] key)
      throws SymphonyInputException, CiphertextTransportIsEmptyException, CiphertextTransportVersionException, InvalidDataException, SymphonyEncryptionException {
    return new String(handler.decryptMsg(Base64.getDecoder().decode(msgAsBase64String), key), StandardCharsets.UTF_8);
  }

  /**
   * Do a PUT operation with JSON payload.
   *
   * @param path          The REST path to PUT to
   * @param payloadObject The object of the PUT. If not a String,
   *                      then we run this through the Jackson object mapper to turn it into a String
   * @return the response
   */
  public InformationResponse<Map<String, Object>> doSymphonyPut(String path, Object payloadObject) {
    return doSymphonyPut(path, payloadObject, new TypeReference<Map<String, Object>>() {
    });
  }

  /**
   * Do a PUT operation with JSON payload.
   *
   * @param path               The REST path to PUT to
   * @param payloadObject      The object of the PUT. If not a String,
   *                           then we run this through the Jackson object mapper to turn it into a String
   * @param responseEntityType Entity type of the response
   * @return the response
   */
  public <T> InformationResponse<T> doSymphonyPut(String path, Object payloadObject, TypeReference<T> responseEntityType) {
    String payload;
    try {
      // A String is sent as is. Serializing it would wrap it in JSON quotes, so {"a":1} would go
      // out as "{\"a\":1}".
      payload = (payloadObject instanceof String) ? (String) payloadObject
          : MAPPER.writeValueAsString(payloadObject);
    } catch (JsonProcessingException e) {
      // Serialization failure returns before any request is made, and the result keeps status code
      // 0.
      return errorResponse(e);
    }
    Response response = getClient().doPut(getSymphonyAuth(), path, payload);
    try {
      return infoResponse(response, responseEntityType);
    } finally {
      // The body is read inside infoResponse, so closing the response afterwards loses nothing.
      response.close();
    }
  }

  /**
   * Do a POST operation with JSON payload.
   *
   * @param path          The REST path to POST to
   * @param payloadObject The object of the POST. If not a String,
   *                      then we run this through the Jackson object mapper to turn it into a String
   * @return the response
   */
  public InformationResponse<Map<String, Object>> doSymphonyPost(String path, Object payloadObject) {
    return doPost(path, payloadObject);
  }

  /**
   * Do a POST operation with JSON payload.
   *
   * @param path          The REST path to POST to
   * @param payloadObject The object of the POST. If not a String,
   *                      then we run this through the Jackson object mapper to turn it into a String
   * @return the response
   */
  public InformationResponse<Map<String, Object>> doPost(String path, Object payloadObject) {
    String payload;
    try {
      payload = (payloadObject instanceof String) ? (String) payloadObject
          : MAPPER.writeValueAsString(payloadObject);
    } catch (JsonProcessingException e) {
      LOGGER.error("Could not serialize request", e);
      return errorResponse(e);
    }
    Response response = getClient().doPost(getSymphonyAuth(), path, payload);
    try {
      return infoResponse(response);
    } finally {
      response.close();
    }
  }

  /**
   * Do a GET operation on Symphony with parameters
   *
   * @param path   The path to GET to
   * @param params The query parameters
   * @return the response
   */
  public InformationResponse<Map<String, Object>> doSymphonyGet(String path, MultivaluedMap<String, Object> params) {
    Response response = getClient().doGet(getSymphonyAuth(), path, params);
    try {
      return infoResponse(response);
    } finally {
      response.close();

    }
  }

  /**
   * Do a GET operation on Symphony with parameters
   *
   * @param path   The path to GET to
   * @param params The parameter list. Must be an even number of parameters,
   *               the second member of a pair is the value
   * @return the response
   */
  public InformationResponse<Map<String, Object>> doSymphonyGet(String path, String... params) {
    // Params are alternating name and value pairs, e.g. "userId", "7", "certId", "9".
    Response response = getClient().doGet(getSymphonyAuth(), path, params);
    try {
      return infoResponse(response);
    } finally {
      response.close();
    }
  }

  /**
   * Do a GET operation on Symphony
   *
   * @param path The path to GET to
   * @return the response
   */
  public InformationResponse<Map<String, Object>> doSymphonyGet(String path) {
    Response response = getClient().doGet(getSymphonyAuth(), path);
    try {
      return infoResponse(response);
    } finally {
      response.close();
    }
  }

  /**
   * Do a GET operation on Symphony
   *
   * @param path       The path to GET to
   * @param entityType Entity type of the response
   * @return the response
   */
  public <T> InformationResponse<T> doSymphonyGet(String path, TypeReference<T> entityType) {
    Response response = getClient().doGet(getSymphonyAuth(), path);
    try {
      return infoResponse(response, entityType);
    } finally {
      response.close();
    }
  }

  /**
   * Do a DELETE operation on Symphony.
   *
   * @param path The path to DELETE to
   * @return the response
   */
  public ActionResponse doSymphonyDelete(String path) {
    Response response = getClient().doDelete(getSymphonyAuth(), path);
    try {
      return infoResponse(response);
    } finally {
      response.close();
    }
  }

  /**
   * Any status of 300 or above marks failure, but the body is still kept as the JSON blob. A 204
   * or a failed status leaves info null. If reading or parsing throws, a fresh error result is
   * returned with neither status code nor blob.
   */
  protected static <T> InformationResponse<T> infoResponse(Response response, TypeReference<T> entityType) {
    InformationResponse<T> resp = new InformationResponse<>();
    resp.setStatusCode(response.getStatus());
    resp.setFailed(response.getStatus() >= 300);
    String s = null;
    try {
      s = response.readEntity(String.class);
      resp.setJsonBlob(s);
      if (!resp.isFailed() && response.getStatus() != 204) {
        T info = MAPPER.readValue(s, entityType);
        resp.setInfo(info);
      }
    } catch (IOException | RuntimeException e) {
      LOGGER.error("Could not read entity from response: " + s, e);
      return errorResponse(e);
    }
    return resp;
  }

  /**
   * For failed statuses, the error body is also parsed into the info map so callers can inspect
   * the server's error fields. If that body is not a JSON object, the error result still carries
   * the original status code.
   */
  protected static InformationResponse<Map<String, Object>> infoResponse(Response response) {
    InformationResponse<Map<String, Object>> infoResponse = infoResponse(response, new TypeReference<Map<String, Object>>() {
    });

    if (infoResponse.isFailed()) {
      try {
        Map<String, Object> info = MAPPER.readValue(infoResponse.getJsonBlob(),
          new TypeReference<Map<String, Object>>() {
          });
        infoResponse.setInfo(info);
      } catch (IOException | RuntimeException e) {
        LOGGER.error("Could not read entity from response: " + infoResponse.getJsonBlob(), e);
        InformationResponse<Map<String, Object>> errorResponse = errorResponse(e);
        errorResponse.setStatusCode(infoResponse.getStatusCode());
        return errorResponse;
      }
    }
    return infoResponse;
  }

  /**
   * Status code stays 0, which marks that no HTTP status was recorded.
   */
  protected static <T> InformationResponse<T> errorResponse(Exception e) {
    InformationResponse<T> actionResponse = new InformationResponse<>();
    actionResponse.setFailed(true);
    actionResponse.setFailedReason(e);
    return actionResponse;
  }

  /**
   * Throws NullPointerException when the action was built with a null auth provider.
   */
  protected Auth getSymphonyAuth() {
    return authProvider.getSymphonyAuth();
  }

  protected Auth getKeyManagerAuth() {
    return authProvider.getKeyManagerAuth();
  }

  protected SymphonyClient getClient() {
    return client;
  }

  public AuthProvider getAuthProvider() {
    return authProvider;
  }

}
