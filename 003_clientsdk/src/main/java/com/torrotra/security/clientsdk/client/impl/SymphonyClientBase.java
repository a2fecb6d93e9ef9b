/*
 * Provides the shared logic of a SymphonyClient: it builds service URLs from configured roots and
 * runs each remote operation as a server action object whose InformationResponse it then checks.
 * Most methods build an action from the caller's AuthProvider and this client, call serverAction,
 * and then return the info, return null, or throw, depending on the method. Key material from
 * those actions is decrypted through IClientCryptoHandler. Fetched content keys are Base64-encoded
 * and written to an IPersister that the caller supplies. Two pieces of state outlive single calls:
 * relayVersion, fetched on first use, and a rotation id cache per thread id that only grows. The
 * roots are set by the constructor and can be replaced later through updateRootURIs.
 */
package com.torrotra.security.clientsdk.client.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.torrotra.security.cache.IPersister;
import com.torrotra.security.clientsdk.IClientKeyRetrieverHandler;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.EntityKeyInfo;
import com.torrotra.security.clientsdk.client.ExceptionListener;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.clientsdk.client.SymphonyClientConfig;
import com.torrotra.security.clientsdk.client.actions.CsrAction;
import com.torrotra.security.clientsdk.client.actions.EntityKeyFromRelay;
import com.torrotra.security.clientsdk.client.actions.FetchAllAcceptablePublicRoomContentKeysAction;
import com.torrotra.security.clientsdk.client.actions.GetClientCertAction;
import com.torrotra.security.clientsdk.client.actions.GetRotationIdAction;
import com.torrotra.security.clientsdk.client.actions.InformationResponse;
import com.torrotra.security.clientsdk.client.actions.MyMultipleWrappedContentKeysFromKeyStoreFetcher;
import com.torrotra.security.clientsdk.client.actions.SymphonySignatureAction;
import com.torrotra.security.clientsdk.client.actions.ThreadInfoAction;
import com.torrotra.security.clientsdk.client.actions.WireFormatVersion;
import com.torrotra.security.clientsdk.client.actions.WrappedAccountKeyFromKeyStore;
import com.torrotra.security.clientsdk.client.actions.WrappedContentKeyFromKeyStore;
import com.torrotra.security.clientsdk.client.actions.WrappedEntitlementKeyAction;
import com.torrotra.security.clientsdk.client.actions.WrappedEntityKeyFromRelay;
import com.torrotra.security.clientsdk.core.ClientKeyRetrieverException;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyNativeException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;
import com.torrotra.security.v2.exceptions.KeyNotFoundException;
import com.torrotra.security.v2.helper.IClientCryptoHandler;
import com.torrotra.security.v2.helper.KeyIdentifier;
import com.torrotra.security.v2.model.ClientCert;
import com.torrotra.security.v2.model.RotationIdInfoList;
import com.torrotra.security.v2.view.KeyIndex;
import com.torrotra.security.v2.view.WrappedContentKeyView;

import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SymphonyClientBase implements SymphonyClient {

  public static final String SYMPHONY_ANONYMOUS_ID_HEADER =
      "Symphony-Anonymous-Id";
  
  public static final String PARAM_IS_ENCRYPTED = "Is-Encrypted";
  // key info calls whose 404 responses are logged at INFO level only
  private static final List<String> KEY_INFO_URLS = Arrays.asList(
  "/keystore/keyInfo/content"
  , "/keystore/keyInfo/account"
  , "/keystore/clientCerts/one"
  );
  
  protected static final int RELAY_VERSION_TO_ON_THE_WIRE_CIPHERTEXT_VERSION_OFFSET = 1;

  protected static final Logger LOGGER = LoggerFactory.getLogger(SymphonyClientBase.class);

  protected URI symphonyRoot;
  protected URI symphonyLogin;
  protected URI symphonyKeyManager;

  /**
   * Null until the first successful getRelayVersion; after that the fetched value is returned for
   * the rest of this instance's life and no further request is made.
   */
  private Integer relayVersion;
  
  //
  //Populated whenever a rotationId is fetched
  //Entries are never removed
  //
  private Map<String,Long> rotationIdCache = new ConcurrentHashMap<>();

  /**
   * Throws URISyntaxException when the Symphony or login URL is malformed, so a constructed
   * instance has both of those roots set.
   */
  protected SymphonyClientBase(SymphonyClientConfig clientConfig) throws URISyntaxException {
    updateRootURIs(clientConfig);
  }
  
  @Override
  public void updateRootURIs(SymphonyClientConfig clientConfig) throws URISyntaxException {
    symphonyRoot = new URI(clientConfig.getSymphonyUrl());
    symphonyLogin = new URI(clientConfig.getLoginUrl());
    // With no key manager URL the previous value is kept, which is null right after construction,
    // so keyManagerPath needs a config that set it.
    if (clientConfig.getKeymanagerUrl() != null) {
      symphonyKeyManager = new URI(clientConfig.getKeymanagerUrl());
    }
  }
  
  /**
   * Joins the paths onto the root with single slashes.
   * If the first path is already a complete http(s) url
   * it is used in place of the root.
   * On failure the root is returned.
   */
  protected URI createURI(URI root, String... paths) {
    try {
      StringBuilder ret = new StringBuilder();
      int index = 0; 
      if (paths.length > 0 && (paths[0].toLowerCase().startsWith("https://") || paths[0].toLowerCase().startsWith("http://"))) {
        ret.append(paths[0]);
        index = 1;
      } else {
        ret.append(root.toASCIIString());
      }

      for (; index < paths.length;index++) {
        // A slash is added only when the text so far does not end with one and the next path does
        // not start with one; an empty path therefore adds a single slash unless the text already
        // ends with one.
        if ((ret.length() > 0 && ret.charAt(ret.length() - 1) == '/') || (paths[index].length() > 0 && paths[index].charAt(0) == '/'))
          ret.append(paths[index]);
        else {
          ret.append('/');
          ret.append(paths[index]);
        }
      }
      return new URI(ret.toString());
    } catch(Exception e) {
      LOGGER.error("Could not create URL from root {} and paths {}",root,paths);
      return root;
    }
  }
  
  @Override
  public String symphonyPath(String... paths) {
    URI ret = createURI(symphonyRoot,paths);
    return ret.toASCIIString();
  }

  @Override
  public String loginPath(String... paths) {
    URI ret = createURI(symphonyLogin,paths);
    return ret.toASCIIString();
  }

  @Override
  public String keyManagerPath(String... paths) {
    URI ret = createURI(symphonyKeyManager,paths);
    return ret.toASCIIString();
  }

  protected void logResponse(jakarta.ws.rs.core.Response r, long diff) {
    // Statuses below 300, 1xx included, count as success and log only the elapsed time at debug;
    // every other status logs the time and the response text at error.
    if (r.getStatus() < 300) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(diff + "ms");
      }
    } else {
      if (LOGGER.isErrorEnabled()) {
        LOGGER.error(diff + "ms " + r.toString());
      }
    }
  }
  
  /**
   * 
   * if 404 and one of the key info calls
   * Just log from INFO from there.
   */
  void logResponse(jakarta.ws.rs.client.WebTarget target, jakarta.ws.rs.core.Response r, long diff) {

    // A 404 from one of the KEY_INFO_URLS paths is logged at info by processKeyInfoLog and the
    // general error logging is then skipped.
    if (!processKeyInfoLog(target, r, diff)) {
      logResponse(r, diff);
    }
  }

  /**
   * 
   * @return true if it is a 404 and substring match , false otherwise
   */
  private boolean processKeyInfoLog(jakarta.ws.rs.client.WebTarget target, jakarta.ws.rs.core.Response r, long diff) {
    if (404 == r.getStatus()) {
      // Matching is by substring on the URI path, which excludes the query, so
      // /keystore/keyInfo/content/123 matches the first entry; the first match logs and ends the
      // loop.
      String path = target.getUri().getPath();
      for (String url : KEY_INFO_URLS) {
        if (path.contains(url)) {
          LOGGER.info("{}ms {}",diff,r.toString());
          return true;
        }
      }
      
    }
    return false;
  }
  
  protected void logRequest(String r) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(r);
    }
  }
  
  @Override
  public jakarta.ws.rs.core.MultivaluedMap<String, String> buildFormData(String... pairs) {
    // Pairs are read as key, value, key, value; with an odd count the last key is dropped because
    // the loop stops before pairs.length - 1. A repeated key collects every value, e.g. (a,1,a,2)
    // gives a -> [1, 2].
    jakarta.ws.rs.core.MultivaluedMap<String,String> formData = new jakarta.ws.rs.core.MultivaluedHashMap<String,String>();
    formData.clear();
    for (int i = 0; i < pairs.length-1; i += 2) {
      formData.add(pairs[i], pairs[i + 1]);
    }
    return formData;
  }
  
  private boolean isPublic(com.torrotra.security.clientsdk.client.AuthProvider auth,byte[] streamId) throws IOException {
    // The raw stream id is sent to the thread info request as standard Base64 on a single line.
    String threadIdBase64 = Base64.encodeBase64String(streamId);
    com.torrotra.security.clientsdk.client.actions.ThreadInfoAction threadInfoAction = new com.torrotra.security.clientsdk.client.actions.ThreadInfoAction(auth, this, threadIdBase64);
    com.torrotra.security.clientsdk.client.actions.InformationResponse<com.torrotra.security.clientsdk.client.actions.ThreadInfoAction.ThreadInfo> info = threadInfoAction.serverAction();
    // Any failure, with or without a reason, becomes an IOException that carries only the encoded
    // id.
    if (info.isFailed()) {
      throw new IOException("could not get conversations for " + threadIdBase64);
    }
    return info.getInfo().isPublic();
  }
  
  @Override
  public boolean isPublic(AuthProvider auth,KeyIdentifier keyId) throws IOException {
    // A public flag already set on the key identifier is used as is and the server lookup is
    // skipped; only a null flag leads to the request.
    if (keyId.getIsPublic() != null) {
      return keyId.getIsPublic();
    }
    return isPublic(auth,keyId.getStreamId());
  }
  
  @Override
  public String signMembershipForRelay(AuthProvider auth, KeyIdentifier keyId) {
    // The server signs the caller's membership in the key's stream; any failure becomes
    // IllegalArgumentException, chained to the failure reason when the response has one.
    com.torrotra.security.clientsdk.client.actions.SymphonySignatureAction action = new com.torrotra.security.clientsdk.client.actions.SymphonySignatureAction(auth, this,keyId.getStreamId());
    com.torrotra.security.clientsdk.client.actions.InformationResponse<java.lang.String> signMembershiResp = action.serverAction();
    if (signMembershiResp.isFailed()) {
      Throwable t = signMembershiResp.getFailedReason();
      if (t != null) {
        throw new java.lang.IllegalArgumentException("Could not sign membership for : " + keyId + ", because " + t.toString(),t);
      }
      throw new java.lang.IllegalArgumentException("Could not sign membership for : " + keyId);

    }
    return signMembershiResp.getInfo();
  }

  @Override
  public com.torrotra.security.clientsdk.client.EntityKeyInfo entityKey(com.torrotra.security.clientsdk.client.AuthProvider auth) {
    // Returns the entity key as the relay sends it, with no decryption here; failures throw
    // IllegalArgumentException, unlike the overloads below, which throw IOException.
    com.torrotra.security.clientsdk.client.actions.EntityKeyFromRelay ekfr = new EntityKeyFromRelay(auth,this);
    com.torrotra.security.clientsdk.client.actions.InformationResponse<com.torrotra.security.clientsdk.client.EntityKeyInfo> keyInfo = ekfr.serverAction();
    if (keyInfo.isFailed()) {
      Throwable t = keyInfo.getFailedReason();
      if (t != null) {
        throw new java.lang.IllegalArgumentException("Could not get entity key because " + t.toString(),t);
      }
      throw new java.lang.IllegalArgumentException("Could not retrieve entity key");

    }
    return keyInfo.getInfo();
  }
  
  @Override
  public com.torrotra.security.clientsdk.client.EntityKeyInfo entityKey(com.torrotra.security.clientsdk.client.AuthProvider auth,com.torrotra.security.v2.helper.IClientCryptoHandler cryptoHandler,byte[] accountKey) throws java.io.IOException {
    // Rotation id 0 is passed when the caller gives none.
    return entityKey(auth,cryptoHandler,accountKey,0);
  }

  @Override
  public com.torrotra.security.clientsdk.client.EntityKeyInfo entityKey(com.torrotra.security.clientsdk.client.AuthProvider auth,com.torrotra.security.v2.helper.IClientCryptoHandler cryptoHandler,byte[] accountKey,long akRotationId) throws java.io.IOException {
    com.torrotra.security.clientsdk.client.actions.WrappedEntityKeyFromRelay wekfr = new com.torrotra.security.clientsdk.client.actions.WrappedEntityKeyFromRelay(auth,this,akRotationId);
    com.torrotra.security.clientsdk.client.actions.InformationResponse<com.torrotra.security.clientsdk.client.EntityKeyInfo> keyInfo = wekfr.serverAction();
    if (!keyInfo.isFailed()) {
      // The relay's key is decrypted with the account key, and the response's info is replaced by
      // a new EntityKeyInfo on which only the decrypted key is set here.
      try {
        byte[] entityKey = cryptoHandler.decryptMsg(keyInfo.getInfo().entitKey, accountKey);
        EntityKeyInfo info = new EntityKeyInfo();
        info.entitKey = entityKey;
        keyInfo.setInfo(info);
        keyInfo.setFailed(false);
      } catch (com.torrotra.security.exceptions.SymphonyEncryptionException |
          com.torrotra.security.exceptions.SymphonyInputException |
          InvalidDataException |
          com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException |
          com.torrotra.security.v2.exceptions.CiphertextTransportVersionException e) {
        // A decryption error is recorded on the response as a failure, so the single check below
        // turns both server and crypto failures into IOException with the cause kept.
        keyInfo.setFailed(true);
        keyInfo.setFailedReason(e);
      }
    }
    if (keyInfo.isFailed()) {
      Throwable t = keyInfo.getFailedReason();
      if (t != null) {
        throw new java.io.IOException("Could not get entity key because " + t.getMessage(), t);
      }
      throw new java.io.IOException("Could not retrieve entity key");

    }
    return keyInfo.getInfo();
  }
  
  /**
   * Asks the retriever handler for the raw content key and requires exactly 32 bytes. It then
   * stores the key Base64-encoded in the persister under keyId.buildBufId() before returning the
   * same Base64 text; streamKeyB64 reads that entry back on later calls.
   */
  protected String fetchKeyB64FromServers(IClientKeyRetrieverHandler handler,AuthProvider auth,KeyIdentifier keyId,IPersister secureLocalPersistence) throws SymphonyInputException, ClientKeyRetrieverException, SymphonyEncryptionException, SymphonyNativeException  {
    byte[] contentKey;
    try {
      contentKey = handler.getKey(auth, keyId);

    } catch (ClientKeyRetrieverException e) {
      // The checkAuth calls below only add log lines saying which of the two services rejects the
      // caller's auth; the original exception is rethrown whatever they return.
      LOGGER.error("Failed to fetchKeyB64FromServers {}, using symphony auth {} and KM auth {}", keyId,
          auth.getSymphonyAuth(), auth.getKeyManagerAuth(), e);
      //After logging do auth checks
      if (!auth.getSymphonyAuth().checkAuth(this)) {
        LOGGER.error("Not authenticated to Symphony.");
      }
      if (!auth.getKeyManagerAuth().checkAuth(this)) {
        LOGGER.error("Not authenticated to KeyManager.");
      }
      throw e;
    }
    
    // A null key or any length other than 32 bytes is refused before anything is persisted, so
    // such a key never reaches the local store.
    if (contentKey == null){
      LOGGER.error("Failed to fetch content key, null key: keyId = {}", keyId);
      throw new ClientKeyRetrieverException("Failed to fetch content key, found a null key for keyId = " + keyId);
    } else if (contentKey.length != 32){
      LOGGER.error("Failed to fetch contnet key, non-32-byte length detected: keyId = {}", keyId);
      throw new ClientKeyRetrieverException("Failed to fetch content key, non-32-byte length detected: keyId = " + keyId);
    }
    // 32 bytes encode to 44 Base64 characters, the last one a padding '='.
    final String contentKeyBase64Str = Base64.encodeBase64String(contentKey);
    
    try {
      // The Base64 text is stored as bytes in the platform default charset; Base64 is ASCII, so
      // streamKeyB64's new String(ba) decodes it the same way under an ASCII-compatible default.
      secureLocalPersistence.persist(keyId.buildBufId(),contentKeyBase64Str.getBytes());
      return contentKeyBase64Str;
      
    } catch (com.torrotra.security.exceptions.SymphonyEncryptionException | 
        com.torrotra.security.exceptions.SymphonyInputException | 
        com.torrotra.security.exceptions.SymphonyNativeException e) {
      // When persisting fails the fetched key is not returned; the caller gets the persistence
      // exception instead.
      LOGGER.error("Failed to persist the (successfully) fetched key {}, to persistence {}", keyId, secureLocalPersistence, e);
      throw e;
    }
  }
  
  @Deprecated
  @Override
  public String streamKeyB64(AuthProvider auth,IPersister secureLocalPersistence,IClientKeyRetrieverHandler handler,KeyIdentifier keyId) throws SymphonyInputException, SymphonyPEMFormatException, ClientKeyRetrieverException, SymphonyEncryptionException, UnsupportedEncodingException, SymphonyNativeException {
    try {
      // The local store is tried first; a null entry makes new String throw NullPointerException,
      // and that or a store error sends the call to fetchKeyB64FromServers, which writes the key
      // back.
      byte[] ba =secureLocalPersistence.retrieve(keyId.buildBufId());
      return new String(ba);
        
    } catch (java.lang.NullPointerException | com.torrotra.security.exceptions.SymphonyEncryptionException | com.torrotra.security.exceptions.SymphonyInputException  e) {
      return fetchKeyB64FromServers(handler,auth,keyId,secureLocalPersistence);
    }
  }

  public String streamKeyB64FromKeyStore(
      AuthProvider auth,
      IClientKeyRetrieverHandler handler,
      KeyIdentifier keyId
  ) throws SymphonyInputException, SymphonyPEMFormatException, ClientKeyRetrieverException, SymphonyEncryptionException, IOException {
    // Goes straight to the handler's no-retry fetch, without reading or writing the local store
    // and without the 32-byte check.
    final byte[] key = handler.getKeyWithoutRetries(auth, keyId);
    return Base64.encodeBase64String(key);
  }

  @Override
  public int getRelayVersion(com.torrotra.security.clientsdk.client.AuthProvider auth) throws java.io.IOException {
    // The first successful call caches the version; a failed call throws IOException with the HTTP
    // status and leaves relayVersion null, so the next call asks again.
    if (relayVersion == null) {
      com.torrotra.security.clientsdk.client.actions.WireFormatVersion action = new com.torrotra.security.clientsdk.client.actions.WireFormatVersion(auth, this);
      com.torrotra.security.clientsdk.client.actions.InformationResponse<Integer> resp = action.serverAction();
      if (resp.isFailed()) {
        throw new java.io.IOException("Failed to fetch relay version. " + resp.getStatusCode());
      }
      relayVersion = resp.getInfo();
    }
    return relayVersion;
  }

  @Override
  public String csrRequest(com.torrotra.security.clientsdk.client.AuthProvider auth, String csr) {
    // A failed CSR request throws IllegalStateException whose cause is the failure reason, which
    // may be null.
    com.torrotra.security.clientsdk.client.actions.CsrAction action = new com.torrotra.security.clientsdk.client.actions.CsrAction(auth, this, csr);
    com.torrotra.security.clientsdk.client.actions.InformationResponse<String> resp = action.serverAction();
    if (resp.isFailed()) {
      throw new IllegalStateException("Could not do csr request",resp.getFailedReason());
    }
    return resp.getInfo();
  }
  
  @Override
  public String getStringFromJsonObj(String json,String field,com.fasterxml.jackson.databind.ObjectMapper mapper) throws java.io.IOException {
    com.fasterxml.jackson.databind.JsonNode node = mapper.readTree(json);
    // findValuesAsText searches the whole tree, nested objects included, in document order and
    // converts each match with asText; the first match wins, so {"a":{"id":"x"},"id":"y"} gives x
    // for field id.
    List<String> list = node.findValuesAsText(field);
    if (!list.isEmpty()) {
      return list.get(0);
    }
    // When nothing matches, the warning and the IOException message both contain the whole JSON
    // text.
    LOGGER.warn("Failed to get a node from JSON: {} : {}",field,json);
    throw new java.io.IOException("Failed to get a node from JSON: " + field + " : " + json);
  }

  @Override
  public byte[] wrappedAccountKey(AuthProvider auth, long certId, long rotationId) {
    // Only the certificate id and rotation id are sent, with null for the two other action
    // arguments; any failure returns null instead of throwing.
    WrappedAccountKeyFromKeyStore action = new WrappedAccountKeyFromKeyStore(auth,this,certId,null,rotationId,null);
    com.torrotra.security.clientsdk.client.actions.InformationResponse<byte[]> wakResp = action.serverAction();
    if (wakResp.isFailed()) {
      return null;
    }
    return wakResp.getInfo();
  }

  @Override
  public java.util.Map<Long,byte[]> fetchWrappedPublicContentRoomKeysForAllAcceptableRotationIds(AuthProvider authProvider, Optional<com.torrotra.security.clientsdk.client.ExceptionListener> exceptionListener) {
    final FetchAllAcceptablePublicRoomContentKeysAction fetchAllAcceptablePublicRoomContentKeysAction = new FetchAllAcceptablePublicRoomContentKeysAction(authProvider, this, exceptionListener);
    return fetchAllAcceptablePublicRoomContentKeysAction.serverAction().getInfo();
  }

  @Override
  public byte[] wrappedEntitlementKey(AuthProvider authProvider, String entitlementId, long rotation) {
    WrappedEntitlementKeyAction action = new WrappedEntitlementKeyAction(authProvider, this, entitlementId, rotation);
    final com.torrotra.security.clientsdk.client.actions.InformationResponse<byte[]> response = action.serverAction();
    return response.getInfo();
  }

  @Override
  public List<WrappedContentKeyView> fetchMyMultipleWrappedContentKeysFromKeyStore(final AuthProvider authProvider,
                                                                                   final List<KeyIndex> keyIdsToFetch) throws ClientKeyRetrieverException {
    final MyMultipleWrappedContentKeysFromKeyStoreFetcher myMultipleWrappedContentKeysFromKeyStoreFetcher =
        new MyMultipleWrappedContentKeysFromKeyStoreFetcher(authProvider, this, keyIdsToFetch);
    final InformationResponse<List<WrappedContentKeyView>> response = myMultipleWrappedContentKeysFromKeyStoreFetcher.serverAction();

    // Failure throws ClientKeyRetrieverException with the HTTP status in its message. An Exception
    // reason is chained as the cause. Any other Throwable, such as an Error, only has its message
    // appended, because the cause passed here must be an Exception.
    if (response.isFailed()) {
      String errMesg = "Failed to fetch multiple user wrapped content keys. Http Status returned: " + response.getStatusCode();
      final Throwable failedReason = response.getFailedReason();
      if (failedReason != null) {
        if (failedReason instanceof Exception) {
          throw new ClientKeyRetrieverException(errMesg, (Exception) failedReason);
        } else {
          throw new ClientKeyRetrieverException(String.format("%s, reason: %s", errMesg, failedReason.getMessage()));
        }
      }
      throw new ClientKeyRetrieverException(errMesg);
    }
    return response.getInfo();
  }

  private static String getUserSignatureStr(String threadId, String isPublic, String symphonySignature) {
    return threadId + ":" + isPublic + ":" + symphonySignature;
  }
  
  @Override
  public byte[] wrappedContentKey(AuthProvider auth, KeyIdentifier keyId, String rsaKeyPair) {
    WrappedContentKeyFromKeyStore action = new WrappedContentKeyFromKeyStore(auth,this,keyId);
    com.torrotra.security.clientsdk.client.actions.InformationResponse<byte[]> wakResp = action.serverAction();
    // Any failure, a missing key included, gives null; fetchWrappedContentKey below is the variant
    // that tells a 404 apart.
    if (wakResp.isFailed()) {
      return null;
    }
    return wakResp.getInfo();

  }

  @Override
  public byte[] fetchWrappedContentKey(AuthProvider auth, KeyIdentifier keyId, String rsaKeyPair) throws KeyNotFoundException {    
    byte[] wrappedContentKey = null;
    WrappedContentKeyFromKeyStore action = new WrappedContentKeyFromKeyStore(auth,this,keyId);
    com.torrotra.security.clientsdk.client.actions.InformationResponse<byte[]> wakResp = action.serverAction();
    if (!wakResp.isFailed()) {
      wrappedContentKey = wakResp.getInfo();
    }
    // A 404 throws KeyNotFoundException, any other failure returns null, and success returns the
    // wrapped key bytes.
    if (wakResp.getStatusCode() == 404) {
      throw new KeyNotFoundException("Unable to find the requested key.");
    }
    return wrappedContentKey;
  }

  @Override
  public long pushPublicCert(AuthProvider auth,String cert) {
    return 0L;
  }

  @Override
  public String getCert(AuthProvider auth) {
    // The certificate is requested with null and 0 as the extra action arguments; every failure
    // returns null, and only a failure that has a reason is logged.
    com.torrotra.security.clientsdk.client.actions.GetClientCertAction action = new com.torrotra.security.clientsdk.client.actions.GetClientCertAction(auth,this, null,0);
    com.torrotra.security.clientsdk.client.actions.InformationResponse<ClientCert> response = (InformationResponse) action.serverAction();
    if (!response.isFailed()) {
      com.torrotra.security.v2.model.ClientCert clientCert = response.getInfo();
      return clientCert.getClientCertPEM();
    } else if (response.getFailedReason() == null) {
      return null;
    } else {
      LOGGER.error("Failed to get cert: " + response.getFailedReason());
      return null;
    }
  }
  
  
  @Override
  public byte[] blockDecrypt(IClientCryptoHandler handler,byte[] key,byte[] encryptedBytes)  throws SymphonyInputException, CiphertextTransportIsEmptyException, CiphertextTransportVersionException, InvalidDataException, SymphonyEncryptionException {
    // Passes key and ciphertext to the handler in that order; its exceptions propagate unchanged.
    return handler.decryptMsg(key,encryptedBytes);
  }
  

  @Override
  public long getRotationId(AuthProvider auth, String threadId) throws SymphonyEncryptionException{

    // Once a thread id is cached, its rotation id is returned without asking the server again for
    // the life of this instance. Two threads that miss at the same moment can each fetch, and the
    // later put overwrites the earlier value.
    if(rotationIdCache.containsKey(threadId)) {
      return rotationIdCache.get(threadId);
    }

    long rotationId = fetchRotationId(auth, threadId);
    rotationIdCache.put(threadId, rotationId);
    return rotationId;
    
  }

  private long fetchRotationId(AuthProvider auth, String threadId) throws SymphonyEncryptionException {
    // The action takes a list of thread ids; only one is sent, so only the first entry of the
    // reply is read.
    List<String> threadIds = new ArrayList<>(1);
    threadIds.add(threadId);
    GetRotationIdAction action = new GetRotationIdAction(auth, this, threadIds);
    InformationResponse<RotationIdInfoList> response = (InformationResponse) action.serverAction();
    if (!response.isFailed()) {
      RotationIdInfoList rotationIdInfoList = response.getInfo();
      // A null or empty list counts as failure; otherwise the accepted rotation id of the first
      // entry is returned.
      if (rotationIdInfoList.getList() != null && !rotationIdInfoList.getList().isEmpty()) {
        return rotationIdInfoList.getList().get(0).getAcceptedRotationId();
      } else {
        LOGGER.error("Failed to get rotation info. List empty");
        throw new SymphonyEncryptionException("Couldn't fetch rotationID for thread");
      }
    } else if (response.getFailedReason() == null) {
      throw new SymphonyEncryptionException("Couldn't fetch rotationID for thread");
    } else {
      LOGGER.error("Failed to get rotationId: ", response.getFailedReason());
      throw new SymphonyEncryptionException("Couldn't fetch rotationID for thread. reason: " + response.getFailedReason(), response.getFailedReason());
    }
  }
}
