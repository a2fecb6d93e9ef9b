package com.torrotra.security.clientsdk.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.torrotra.security.cache.IPersister;
import com.torrotra.security.clientsdk.IClientKeyRetrieverHandler;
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
import com.torrotra.security.v2.view.KeyIndex;
import com.torrotra.security.v2.view.WrappedContentKeyView;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * SharedKeyClientAuthenticator uses only loginPath, keyManagerPath and doPostNoRetry from this
 * interface.
 */
public interface SymphonyClient {

    /**
     * release any internal resources held by the client
     */
    void close();

    /**
     * Authenticates if session token null or if 401 is received.
     * @param authProvider 
     */
    void authIfNeeded(AuthProvider authProvider);

    /**
     * Constructs a well-formed path by appending path segments to symphonyClient symphonyUrl root
     * uri.
     * @param pathSegments a array of String representing path segments.
     * @return a String representing a URI path.
     */
    String symphonyPath(String... pathSegments);

    /**
     * Constructs a well-formed path by appending path segments to the login root uri.
     * @param pathSegments a array of String representing path segments.
     * @return a String representing a URI path.
     */
    String loginPath(String... pathSegments);

    /**
     * Constructs a well-formed path by appending path segments to the key manager root uri.
     * @param pathSegments a array of String representing path segments.
     * @return a String representing a URI path.
     */
    String keyManagerPath(String... pathSegments);

    /**
     * Updates the root URIs of the client from the given configuration.
     * @param config
     * @throws URISyntaxException
     */
    void updateRootURIs(final SymphonyClientConfig config) throws URISyntaxException;

    /**
     * Handles auth and request which requires auth, via a simple request to the given check auth path.
     * @param authProvider the authProvider holding keys and context information for
     *                     a session.
     * @param checkauthPath
     * @return
     */
    Response checkAuth(AuthProvider authProvider, String checkauthPath);

    /**
     * GET on the given path with the associated Auth.
     * @param auth
     * @param path
     * @param headers
     */
    Response doGet(Auth auth, String path, MultivaluedMap<String, Object> headers);    
    
    /**
     * GET on the given path relative to the given base uri with the associated Auth.
     * @param baseUri
     * @param auth
     * @param path
     * @param headers
     */
    Response doGet(String baseUri, Auth auth, String path, MultivaluedMap<String, Object> headers);

    /**
     * GET on the given path with the associated Auth.
     * @param auth
     * @param path
     * @param pathSegments
     */
    Response doGet(Auth auth, String path, String... pathSegments);

    /**
     * GET on the given path with the associated Auth and no retries.
     * @param auth
     * @param path
     * @param pathSegments
     */
    Response doGetNoRetry(Auth auth, String path, String... pathSegments);

    /**
     * POST to the given path the multipart content which is a binary file.
     * @param auth the auth holding context information for a session.
     * @param path the relative path to the target program
     * @param uploadfile the file that will be sent to the target program.
     * @param filename the file's name.
     * @throws IOException
     */
    Response doFileUpload(Auth auth, String path, Path uploadfile, String filename) throws IOException;

    /**
     * POST a multipart content to the given path directly.
     * @param auth the auth holding context information for a session.
     * @param path the relative path to the target program
     * @param uploadfile the file that will be sent to the target program.
     * @param filename the file's name.
     * @param formData multipart data to be sent to the target program.
     * @throws IOException
     */
    Response doFileUpload(Auth auth, String path, Path uploadfile, String filename, MultivaluedMap<String, String> formData)
            throws IOException;

    /**
     * POST to the given path with the associated Auth.
     * @param auth
     * @param path
     * @param formData
     */
    Response doPost(Auth auth, String path, MultivaluedMap<String, String> formData);

    /**
     * POST to the given path with the associated Auth and no retries.
     * @param auth
     * @param path
     * @param formData
     */
    Response doPostNoRetry(Auth auth, String path, MultivaluedMap<String, String> formData);

    /**
     * POST to the given path with the associated Auth.
     * @param auth
     * @param path
     * @param requestBody
     * @param headers
     */
    Response doPost(Auth auth, String path, String requestBody, MultivaluedMap<String, String> headers);

    /**
     * POST to the given path with the associated Auth as well as headers
     * specified in "additionalHeaders".
     * @param auth
     * @param path
     * @param requestBody
     * @param headers
     * @param additionalHeaders
     */
    Response doPost(Auth auth, String path, String requestBody, MultivaluedMap<String, String> headers,
            MultivaluedMap<String, Object> additionalHeaders);

    /**
     * POST to the given path with the associated Auth and the entity as payload.
     * @param auth the auth holding context information for a session.
     * @param path the relative path to the target program
     * @param entity
     */
    Response doPost(Auth auth, String path, Object entity);

    /**
     * POST a form URL encoded map of strings to the server
     * @param auth
     * @param path
     * @param requestBody
     */
    Response doPostUrlEncodedForm(Auth auth, String path, String requestBody);

    /**
     * POST form encoded form of string to the server
     * @param auth
     * @param path
     * @param requestBody
     * @param headers
     */
    Response doPostUrlEncodedForm(Auth auth, String path, String requestBody, MultivaluedMap<String, String> headers);

    /**
     * PUT to the given path with the associated Auth.
     * @param auth
     * @param path
     * @param requestBody
     */
    Response doPut(Auth auth, String path, String requestBody);

    /**
     * PUT to the given path with the associated Auth.
     * @param auth
     * @param path
     * @param requestBody
     * @param headers
     */
    Response doPut(Auth auth, String path, String requestBody, MultivaluedMap<String, String> headers);

    /**
     * PUT to the given path with the associated Auth.
     * @param auth
     * @param path
     * @param requestBody
     * @param headers
     * @param additionalHeaders
     */
    Response doPut(Auth auth, String path, String requestBody, MultivaluedMap<String, String> headers,
            MultivaluedMap<String, Object> additionalHeaders);

    /**
     * PUT an entity.
     * @param auth
     * @param path
     * @param entity
     */
    Response doPut(Auth auth, String path, Entity<?> entity);

    /**
     * PUT an entity.
     * @param auth
     * @param path
     * @param entity
     * @param headers
     */
    Response doPut(Auth auth, String path, Entity<?> entity, MultivaluedMap<String, String> headers);

    /**
     * PUT an entity.
     * @param auth
     * @param path
     * @param entity
     * @param headers
     * @param additionalHeaders
     */
    Response doPut(Auth auth, String path, Entity<?> entity, MultivaluedMap<String, String> headers,
                   MultivaluedMap<String, Object> additionalHeaders);

    /**
     * DELETE on target with associated Auth
     * @param auth
     * @param path
     */
    Response doDelete(Auth auth, String path);

    /**
     * OPTIONS on target with associated Auth
     * @param auth
     * @param path
     */
    Response doOptions(Auth auth, String path);

    /**
     * GET on the symphonyClient key manager target.
     * @param auth
     * @param path
     * @param pathSegments
     */
    Response doKeyManagerGet(Auth auth, String path, String... pathSegments);

    /**
     * GET on the symphonyClient key manager target with no retries.
     * @param auth
     * @param path
     * @param pathSegments
     */
    Response doKeyManagerGetNoRetry(Auth auth, String path, String... pathSegments);

    /**
     * POST on the symphonyClient key manager target.
     * @param auth
     * @param path
     * @param entity
     */
    Response doKeyManagerPost(Auth auth, String path, String entity);

    /**
     * Extract String representation of a field value identified by key from java object serialized
     * into a json string.
     * @param jsonString java object serialized into a json string.
     * @param key the name of the java object attribute.
     * @param objectMapper jackson object mapper used in deserialization.
     * @return String representation of the value of the java object attribute identified by key.
     * @throws IOException if there is a problem reading the json string.
     */
    String getStringFromJsonObj(String jsonString, String key, ObjectMapper objectMapper) throws IOException;

    /**
     * This util method builds up a MultivaluedMap from a variable amount of key-values This is most
     * often used by calls to doPost to supply the needed form fields.
     * @param keyvalues
     */
    MultivaluedMap<String, String> buildFormData(String... keyvalues);

    /**
     * Extracts entity encryption key from the symphonyClient key manager.
     * @param authProvider
     */
     EntityKeyInfo entityKey(final AuthProvider authProvider);

    /**
     * Returns the entity key information for the given content.
     * @param authProvider the authProvider holding keys and context information for a session.
     * @param cryptoHandler an implementation of the IClientCryptoHandler which has jni calls good
     *                      to the native symphony client functions for encryption and sha-ing
     * @param content the raw payload
     * @throws IOException if there's problem serializing or ciphertext generation.
     */
    EntityKeyInfo entityKey(final AuthProvider authProvider, final IClientCryptoHandler cryptoHandler,
            final byte[] content) throws IOException;

        /**
         * Returns the entity key information for the given content.
         * @param authProvider the authProvider holding keys and context information for a session.
         * @param cryptoHandler an implementation of the IClientCryptoHandler which has jni calls good
         *                      to the native symphony client functions for encryption and sha-ing
         * @param content the raw payload
         * @param streamTime
         * @throws IOException if there's problem serializing or ciphertext generation.
         */
    @Deprecated
        EntityKeyInfo entityKey(final AuthProvider authProvider, final IClientCryptoHandler cryptoHandler,
                                final byte[] content, final long streamTime) throws IOException;

    int getMessageOnTheWireVersion(AuthProvider authProvider) throws IOException;

    /**
     * Returns the base64 encoded stream key for the given key identifier.
     * @param authProvider
     * @param shortLivedCache
     * @param ckrh
     * @param keyIdentifier
     */
    @Deprecated
    String streamKeyB64(final AuthProvider authProvider, final IPersister shortLivedCache,
                        final IClientKeyRetrieverHandler ckrh, final KeyIdentifier keyIdentifier)
            throws SymphonyInputException, SymphonyPEMFormatException, ClientKeyRetrieverException,
            SymphonyEncryptionException, UnsupportedEncodingException, SymphonyNativeException;

    /**
     * This convenience method can decrypt a payload with streamKey.
     * @param cryptoHandler
     * @param encrypted
     * @param unwrappedStreamKey
     */
    @Deprecated
    byte[] blockDecrypt(IClientCryptoHandler cryptoHandler, byte[] encrypted, byte[] unwrappedStreamKey)
            throws SymphonyInputException, CiphertextTransportIsEmptyException, CiphertextTransportVersionException,
            InvalidDataException, SymphonyEncryptionException;

    String csrRequest(AuthProvider authProvider, String DER);

    /**
     * Fetches the wrapped account key for the given rotation id and stream time.
     * @param authProvider
     * @param rotationId
     * @param streamTime
     */
    @Deprecated
    byte[] wrappedAccountKey(AuthProvider authProvider, long rotationId, long streamTime);

    /**
     * Optional here is Guava's com.google.common.base.Optional, not java.util.Optional. Callers
     * build it with Optional.of or Optional.absent.
     */
    @Deprecated
    Map<Long, byte[]> fetchWrappedPublicContentRoomKeysForAllAcceptableRotationIds(
            AuthProvider authProvider,
            Optional<ExceptionListener> exceptionListener);

    // Batch fetch of wrapped content keys from the key store.
    @Deprecated
    List<WrappedContentKeyView> fetchMyMultipleWrappedContentKeysFromKeyStore(
            AuthProvider authProvider,
            List<KeyIndex> streamKeyIndices) throws ClientKeyRetrieverException;

    @Deprecated
    int getRelayVersion(AuthProvider authProvider) throws IOException;

    @Deprecated
    byte[] wrappedContentKey(AuthProvider authProvider, KeyIdentifier keyId, String branchId);

    /**
     * Fetches a wrapped content key.
     * @param authProvider
     * @param keyId
     * @param branchId
     * @return
     */
    @Deprecated
    byte[] fetchWrappedContentKey(AuthProvider authProvider, KeyIdentifier keyId, String branchId) throws KeyNotFoundException;

    @Deprecated
    byte[] wrappedEntitlementKey(AuthProvider authProvider, String accountOnlyId, long entitlementId);

    @Deprecated
    boolean isPublic(AuthProvider authProvider, KeyIdentifier contentKeyIndex) throws IOException;

    long pushPublicCert(AuthProvider authProvider, String cert);

    @Deprecated
    String getPrivateRSA(AuthProvider authProvider) throws IOException;

    String getCert(AuthProvider authProvider);

    String signMembershipForRelay(AuthProvider authProvider, KeyIdentifier keyId);

    /**
     * Fetches the current rotation id of the given stream from the key manager.
     * @param authProvider
     * @param streamId
     * @return
     * @throws SymphonyEncryptionException
     */
    long getRotationId(AuthProvider authProvider, String streamId) throws SymphonyEncryptionException;

    void setReadTimeout(int readTimeout);
    
    /**
     * Interface fields are implicitly public static final. A constant String like this is inlined
     * into compiled callers, so a changed value reaches them only after they are recompiled.
     */
    String version = "0.0.2";

    /**
     * These key names are compile-time constants too and are inlined the same way.
     */
    String SHARED_KEY = "sharedKey";
    String AUTH_RSA_PRIVATE_KEY = "authRsaPrivateKey";
    String PASSWORD = "password";
}
