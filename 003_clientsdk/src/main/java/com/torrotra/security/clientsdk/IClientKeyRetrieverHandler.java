package com.torrotra.security.clientsdk;

import com.torrotra.security.cache.IPersister;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.core.ClientKeyRetrieverException;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyNativeException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import com.torrotra.security.exceptions.SymphonySignatureException;
import com.torrotra.security.v2.helper.KeyIdentifier;
import com.torrotra.security.v2.view.KeyIndex;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface of a key retriever.
 *
 */
@Deprecated
public interface IClientKeyRetrieverHandler {
  /**
   * Initialize the instance with the user's auth provider and the persistence to use.
   *
   * @param auth the Auth used to communicate with the amber key manager server
   * @param persisterFactory : persistence to use for the retriever's data
   * @param forceInitialization wheter to ignore previous session data and start over
   * @throws ClientKeyRetrieverException if the Agent could not initialize a connection to
   * the Symphony key manager nor retrieve keys from the local persistence
   * @throws SymphonyNativeException if the local secure persistence failed
   * @throws SymphonyInputException if the local secure persistence failed
   * @throws SymphonyEncryptionException if the local secure persistence failed
   * @throws SymphonyPEMFormatException if the local secure persistence failed
   * @throws SymphonySignatureException if the local secure persistence failed
   * @throws UnsupportedEncodingException if the local secure persistence failed
   * @return whether the initialization succeeded
   */
  boolean init(AuthProvider auth, IPersister persisterFactory, boolean forceInitialization)
      throws ClientKeyRetrieverException, SymphonyNativeException, SymphonyInputException,
      SymphonyEncryptionException, SymphonyPEMFormatException, UnsupportedEncodingException, SymphonySignatureException;

  /**
   * Set the Symphony Client key.
   *
   * @param auth the Auth used to communicate with the amber key manager server
   * @param clientKey : the Symphony Client key
   * @throws SymphonyPEMFormatException if the local secure persistence failed
   * @throws SymphonyInputException if the local secure persistence failed
   * @throws UnsupportedEncodingException if the local secure persistence failed
   * @throws SymphonyEncryptionException if the local secure persistence failed
   * @throws ClientKeyRetrieverException if the Agent could not initialize a connection to
   * the Symphony key manager nor retrieve keys from the local persistence
   * @throws SymphonySignatureException if the local secure persistence failed
   * @throws SymphonyNativeException if the local secure persistence failed
   */
  void setClientKey(AuthProvider auth, String clientKey)
      throws SymphonyPEMFormatException, SymphonyInputException, UnsupportedEncodingException,
      SymphonyEncryptionException, ClientKeyRetrieverException, SymphonySignatureException, SymphonyNativeException;

  /**
   * Fetch symmetric encryption keys matching each of the provided unique identifiers.
   *
   * @param auth the Auth used to communicate with the amber key manager server
   * @param symKeyIds : List of unique identifiers of the symmetric keys to retrieve
   * @return Map of the symmetric keys, matching the unique identifiers provided as input
   * @throws ClientKeyRetrieverException if the Agent could not initialize a connection to
   * the Symphony key manager nor retrieve keys from the local persistence
   */
  Map<KeyIdentifier, byte[]> getKeys(AuthProvider auth, Collection<KeyIdentifier> symKeyIds)
      throws ClientKeyRetrieverException;

  /**
   * Fetch a symmetric encryption key matching its unique identifier.
   *
   * @param auth the Auth used to communicate with the amber key manager server
   * @param keyId : unique identifierof the symmetric key to retrieve
   * @return the symmetric key, matching the unique identifier provided as input
   * @throws ClientKeyRetrieverException if the Agent could not initialize a connection to
   * the Symphony key manager nor retrieve keys from the local persistence
   */
  byte[] getKey(AuthProvider auth, KeyIdentifier keyId) throws ClientKeyRetrieverException;

  /**
   * Fetch a symmetric encryption key matching its unique identifier.
   *
   * @param auth the Auth used to communicate with the amber key manager server
   * @param keyId : unique identifierof the symmetric key to retrieve
   * @return the symmetric key, matching the unique identifier provided as input
   * @throws ClientKeyRetrieverException if the Agent could not initialize a connection to
   * the Symphony key manager nor retrieve keys from the local persistence
   */
  byte[] getKeyWithoutRetries(AuthProvider auth, KeyIdentifier keyId) throws ClientKeyRetrieverException, SymphonyInputException, UnsupportedEncodingException, SymphonyEncryptionException, SymphonyPEMFormatException;

  /**
   * Purge the Symphony Client key.
   *
   * @throws SymphonyNativeException if the local secure persistence failed
   * @throws SymphonyInputException if the local secure persistence failed
   */
  void forceSecurePurgeClientKey() throws SymphonyNativeException, SymphonyInputException;

  /**
   * Fetch symmetric encryption keys matching each of the provided unique identifiers.
   *
   * @param auth the Auth used to communicate with the amber key manager server
   * @param keyIndices : the key indices
   * @return the set of symmetric keys and their identifiers
   * @throws Exception in case anything fails ;
   * @throws SymphonyPEMFormatException if the local secure persistence failed
   * @throws SymphonyEncryptionException if the local secure persistence failed
   * @throws SymphonyInputException if the local secure persistence failed
   * @throws UnsupportedEncodingException if the local secure persistence failed
   * @throws ClientKeyRetrieverException if the Agent could not initialize a connection to
   * the Symphony key manager nor retrieve keys from the local persistence
   */
  Map<KeyIndex, byte[]> getKeysBatch(AuthProvider auth, List<KeyIndex> keyIndices) throws UnsupportedEncodingException, SymphonyInputException, ClientKeyRetrieverException, SymphonyEncryptionException, SymphonyPEMFormatException, Exception;
}
