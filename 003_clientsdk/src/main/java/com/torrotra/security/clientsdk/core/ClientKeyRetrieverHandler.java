/*
 * Fetches and unwraps 32-byte content keys for a client that holds an RSA key pair and a
 * certificate. init picks a path by RSAKeyPairHandlingVersion: version 1 reads the key pair and
 * cert from the SymphonyClient, while version 2 reads them from a local persister, or generates
 * and registers a new pair when genKey is true. Every init also replaces the account key cache.
 * Content keys are fetched in wrapped form from the client, either through getKey's retry loop or
 * through a single direct try, and then unwrapped in unwrapContentKey with an account key. Account
 * keys are RSA-decrypted with the key pair and cached by cert id and rotation id. getKeysBatch
 * fetches many wrapped keys in one client call and leaves out entries that carry an error
 * response.
 */
package com.torrotra.security.clientsdk.core;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.gs.ti.wpt.lc.security.cryptolib.AES;
import com.gs.ti.wpt.lc.security.cryptolib.Cert;
import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.gs.ti.wpt.lc.security.cryptolib.SHA;
import com.torrotra.security.cache.IPersister;
import com.torrotra.security.clientsdk.IClientKeyRetrieverHandler;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyNativeException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import com.torrotra.security.exceptions.SymphonySignatureException;
import com.torrotra.security.v2.clientsdk.transport.CiphertextFactory;
import com.torrotra.security.v2.clientsdk.transport.ICiphertextTransport;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;
import com.torrotra.security.v2.exceptions.KeyNotFoundException;
import com.torrotra.security.v2.helper.KeyIdentifier;
import com.torrotra.security.v2.hsm.TransportableWrappedKey;
import com.torrotra.security.v2.view.KeyIndex;
import com.torrotra.security.v2.view.WrappedContentKeyView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientKeyRetrieverHandler is the handler side of the KeyManager Client SDK. It
 * identifies itself with the provided AuthProvider, which provides authentication
 * tokens with each request.
 * Additionally this gets or generates the client's RSA private key and posts its public cert.
 * Once initialized this handler will retrieve keys from the KeyManager.
 */

@Deprecated
public class ClientKeyRetrieverHandler implements IClientKeyRetrieverHandler {
  public static final long DEFAULT_ROTATION_ID = 0l;
    
  /**
   * Passed as the rotation id to getAccountKey when a wrapped content key is exactly 48 bytes, so
   * all such keys are decrypted with the account key cached under this rotation.
   */
  long ACCOUNT_KEY_ROTATION_ID_THAT_DECRYPTS_ROTATION_0_CONTENT_KEY = 0l; // must be 0  
  
  /**
   * Set only at the end of setClientKey. While it is false, both init paths load key material and
   * setClientKey accepts a new key pair; once it is true, setClientKey throws and the init paths
   * skip loading.
   */
  private boolean isInit = false;

  private static Logger LOG =
      LoggerFactory.getLogger(ClientKeyRetrieverHandler.class);

  /**
   * Used as the persister lookup key by impInitV2, setClientKey and forceSecurePurgeClientKey.
   */
  private final static byte[] BufIdOfRSAKeyPair = { 108, 98, 11, 17, 124, 81, 117, 109 }; // persistence id of the RSA key pair
  private final static byte[] BufIdOfCert = { 11, 10, 11, 14, 11, 14, 14, 15 }; // persistence id of the cert
  /**
   * Modulus length in bits passed to RSA.GenerateKey; the seed length below is the number of
   * random bytes generateRSA feeds into that call.
   */
  private static final int RSA_KEY_LEN = 2048;
  private static final int RSA_KEY_GEN_SEED_LEN = 4096;
  /**
   * Each per-cert map expires this long after it is first put. Later rotation keys are added by
   * mutating the inner map without writing the cache entry again, so they do not reset the timer.
   */
  private static final int ACCOUNT_KEY_CACHE_EXPIRATION_HOUR = 24; // 24 Hours
  /**
   * Selects the init path: 1 reads from the SymphonyClient, 2 from the local persister, and any
   * other value makes init throw. The field is private and no method here assigns it.
   */
  private int RSAKeyPairHandlingVersion = 1;
  /**
   * The same charset encodes PEM strings to bytes for the persister and decodes them back, so
   * stored data round-trips.
   */
  private static final String PEMStringEncoding = StandardCharsets.UTF_8.name();
  /**
   * Passed to Cert.createSelfSigned as the validity length; 1825 days is five years of 365 days.
   */
  private static final int SelfSignValidForXDays = 1825; // number of days the self sign cert to be valid

  /**
   * Number of extra attempts getKey makes after the first, so the total is maxRetries + 1; for
   * example, the default of 1 gives two tries.
   */
  private final int maxRetries;

  private static final int DEFAULT_MAX_RETRIES = 1;
  /**
   * Pause in milliseconds after each failed attempt in getKey, including a failed last attempt
   * that ends with a null result.
   */
  private static final int RETRY_SLEEP_MS = 500;

  /**
   * Id returned by pushPublicCert. It serves both as the cache key and as the cert id sent when
   * fetching account keys, and it holds its default of 0 until setClientKey runs.
   */
  private long certId;
  
  protected SymphonyClient client;
  /**
   * PEM key pair used to sign the self-signed cert and CSR, to decrypt wrapped account keys, and
   * as an argument to fetchWrappedContentKey.
   */
  private String RSAKeyPair;
  private String RSAPubKeyCert;
  /**
   * Maps cert id to a map from rotation id to a decrypted 32-byte account key; a fresh cache is
   * built on every init call.
   */
  private Cache<Long, Map<Long,byte[]>> accountKeyCache; 
  private IPersister persister;

  /**
   * Only stores the client, the persister used by setClientKey and forceSecurePurgeClientKey, and
   * the retry count; no key work happens until init.
   */
  public ClientKeyRetrieverHandler(SymphonyClient client, IPersister persister, int maxRetries) {
    this.client = client;
    this.persister = persister;
    this.maxRetries = maxRetries;
  }

  /**
   * Same as the three-argument constructor, but uses DEFAULT_MAX_RETRIES, which gives two tries
   * per getKey.
   */
  public ClientKeyRetrieverHandler(SymphonyClient client, IPersister persister) {
    this.client = client;
    this.persister = persister;
    this.maxRetries = DEFAULT_MAX_RETRIES;
  }

  /**
   * Loads the key pair and cert through the client unless setClientKey has already run, then
   * returns genKey unchanged, so the result is the caller's flag. Any failure is wrapped in
   * ClientKeyRetrieverException with its cause kept; SSL handshake failures get their own log
   * message.
   */
  private boolean impInitV1(AuthProvider auth, boolean genKey) throws ClientKeyRetrieverException{
    if (!isInit) {
      try {
        this.RSAKeyPair = client.getPrivateRSA(auth);
        this.RSAPubKeyCert = client.getCert(auth);
      } catch (SSLHandshakeException sslException) {
        LOG.error("SSLHandshakeException while talking to KeyManager", sslException);
        throw new ClientKeyRetrieverException("Failed to init:\n", sslException);
      } catch (Exception e) {
        LOG.error("Processing Exception while initializing connection to KeyManager", e);
        throw new ClientKeyRetrieverException("Failed to init:\n", e);
      }
    }
    
    return genKey;
  }
  
  /**
   * Decodes the persisted key pair and cert as PEM strings. When retrieve yields null, the String
   * constructor throws NullPointerException: the method then returns false if genKey is false, and
   * otherwise creates and registers a pair. It returns true once key material is loaded or
   * created.
   */
  private boolean impInitV2(AuthProvider auth, IPersister secureLocalPersistence, boolean genKey) throws ClientKeyRetrieverException, SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException, SymphonyPEMFormatException, UnsupportedEncodingException, SymphonySignatureException {
    if (!isInit) {        
      try {
        this.RSAKeyPair = new String(secureLocalPersistence.retrieve(BufIdOfRSAKeyPair), PEMStringEncoding);
        this.RSAPubKeyCert = new String(secureLocalPersistence.retrieve(BufIdOfCert), PEMStringEncoding);
      } catch (NullPointerException e) { // nothing persisted yet
        if (genKey == true) {
          this.RSAKeyPair = generateRSA();
          // setClientKey persists the pair, builds and persists the cert, pushes it and sets
          // isInit. It writes through the constructor's persister, not through
          // secureLocalPersistence.
          setClientKey(auth, RSAKeyPair);  // generate and push the public cert
        } else {
          return false;
        }
      } catch (UnsupportedEncodingException e) { // thrown by the new String() constructors on a bad char encoding
        // Purges through the constructor's persister before throwing, so the stored entries that
        // failed to decode are deleted.
        forceSecurePurgeClientKey(); // clear out existing data
        throw new ClientKeyRetrieverException("Corrupted data detected, so LocalSecurePersistence was cleaned up, you need a new RSA keypair and cert.");
      }
    }
    return true; 
  }

  /**
   * Rebuilds the account key cache before dispatching, so cached account keys from earlier calls
   * are dropped. Being synchronized together with setClientKey keeps the two from interleaving;
   * the nested setClientKey call in impInitV2 re-enters the same lock.
   */
  @Override
  public synchronized boolean init(AuthProvider auth, IPersister secureLocalPersistence, boolean genKey) throws ClientKeyRetrieverException, SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException, SymphonyPEMFormatException, UnsupportedEncodingException, SymphonySignatureException {
    try {
      this.accountKeyCache = CacheBuilder.newBuilder().expireAfterWrite(ACCOUNT_KEY_CACHE_EXPIRATION_HOUR, TimeUnit.HOURS).build();

      if (RSAKeyPairHandlingVersion == 1) {
        return impInitV1(auth, genKey);
      } else if (RSAKeyPairHandlingVersion == 2) {
        return impInitV2(auth, secureLocalPersistence, genKey);
      } else {
        throw new ClientKeyRetrieverException("Unkonwn RSAKeyPairHandlingVersion " + RSAKeyPairHandlingVersion);
      }
    } catch (Throwable e) {
      // Rethrowing the caught Throwable compiles because Java's precise rethrow limits it to the
      // checked exceptions the try block can raise, and all of them are declared.
      LOG.warn("Unexpected throwable caught: ", e);
      throw e;
    }
   
  }

  /**
   * Installs a caller-supplied key pair once. It persists the pair, obtains and persists a cert,
   * registers the cert to get certId, and then marks the handler initialized. A null pair, or any
   * call after initialization, is rejected.
   */
  @Override
  public synchronized void setClientKey(AuthProvider auth, String RSAKeyPair) throws SymphonyPEMFormatException, SymphonyInputException, UnsupportedEncodingException, SymphonyEncryptionException, ClientKeyRetrieverException, SymphonySignatureException, SymphonyNativeException {

    if (RSAKeyPair == null) {
      throw new ClientKeyRetrieverException("RSAKeyPair can not be null");
    }

    if (this.isInit) {
      throw new ClientKeyRetrieverException("Your RSAKeyPair is already initialized, do not set it again.");
    }

    // Assigned before generateCert, because that method reads this field when signing.
    this.RSAKeyPair = RSAKeyPair;
    persister.persist(BufIdOfRSAKeyPair, RSAKeyPair.getBytes(PEMStringEncoding)); // so that if posting the
                                                                       // cert fails we
                                                                       // dont lose the
                                                                       // keypair
    
    this.RSAPubKeyCert = generateCert(auth);

    persister.persist(BufIdOfCert, RSAPubKeyCert.getBytes(PEMStringEncoding));
    // The server-issued id stored here is what getAccountKey later uses to look up and fetch
    // account keys.
    this.certId = client.pushPublicCert(auth, RSAPubKeyCert);
    persister.persist(BufIdOfRSAKeyPair, RSAKeyPair.getBytes(PEMStringEncoding));      
    // Set last, so a failure at any earlier step leaves isInit false and setClientKey can be
    // called again; the key pair persisted earlier stays stored.
    this.isInit = true;

  }
  

  /**
   * Builds a self-signed cert for RSAKeyPair with a random positive serial and turns it into a CSR
   * signed by the same pair. It then asks the server to sign the CSR and falls back to the
   * self-signed cert when the server returns null.
   */
  private String generateCert(AuthProvider auth) throws UnsupportedEncodingException, SymphonyInputException, SymphonySignatureException, SymphonyPEMFormatException, SymphonyEncryptionException {
    String SelfSignedCert =
        Cert.createSelfSigned(RSAKeyPair,
                              getCertID(), // serial id
                              "US", // country name
                              "Symphony Communications LLC", // organization
                              "Pod Client", // organization unit
                              0, // start valid, days from now
                              SelfSignValidForXDays); // X days to now from start valid

    String csr = Cert.createCSR(SelfSignedCert, RSAKeyPair);
    String cert = client.csrRequest(auth, csr);
    
    if (cert == null ) {
      cert = SelfSignedCert;
    }

    return cert;
  }

  /**
   * Generates a private key pair
   * 
   * @return PEM format string of the private key
   * @throws SymphonyInputException 
   * @throws SymphonyPEMFormatException 
   */
  private String generateRSA() throws SymphonyInputException, SymphonyPEMFormatException, SymphonyEncryptionException {
    // The seed array is filled with fresh random bytes on every call and handed to RSA.GenerateKey
    // with the 2048-bit length.
    SecureRandom rn = new SecureRandom();
    final byte RSASeed[] = new byte[RSA_KEY_GEN_SEED_LEN]; // NOSONAR
    rn.nextBytes(RSASeed);

    return RSA.GenerateKey(RSASeed, RSA_KEY_LEN);
  }

  /**
   * Generates an RSA serial id for signing a cert
   * @return RSA serial id for cert gen
   * @throws SymphonyInputException 
   * @throws SymphonyEncryptionException 
   */
  private int getCertID() throws SymphonyEncryptionException, SymphonyInputException {
    // Hashes 32 fresh seed bytes with SHA-256 and packs the first four digest bytes big-endian
    // into an int. Masking each shifted byte undoes sign extension from the byte-to-int promotion.
    // For example, the bytes 0xFF 0x01 0x02 0x03 give 0x7F010203.
    byte[] hashed = SHA.SHA2x256(new SecureRandom().generateSeed(32));
    // 0x7f instead of 0xff to ensure sign bit is zero
    return (((hashed[0] << 24) & 0x7f000000) | ((hashed[1] << 16) & 0x00ff0000)
        | ((hashed[2] << 8) & 0x0000ff00) | ((hashed[3] << 0) & 0x000000ff));
  }

  /**
   * Fetches each id through getKey, so each id gets its own retries. An id whose tries all fail
   * with other exceptions maps to null, while a ClientKeyRetrieverException on an id's last try
   * aborts the whole call. An empty collection gives an empty map.
   */
  @Override
  public Map<KeyIdentifier, byte[]> getKeys(AuthProvider auth,
      Collection<KeyIdentifier> keyIds) throws ClientKeyRetrieverException {

    Map<KeyIdentifier, byte[]> response = new HashMap<>(keyIds.size());

    for (KeyIdentifier k : keyIds) {
      // Whether two ids are duplicates follows KeyIdentifier's equals and hashCode.
      if (response.containsKey(k)) {
        continue; // should warn a dup existed
      }
      response.put(k, getKey(auth, k));
    }

    return response;
  }

  /**
   * Asks the server for the account key wrapped for this cert and rotation, then RSA-decrypts it
   * with the client's key pair. A result that is not 32 bytes throws here, before getAccountKey
   * can cache it.
   */
  private byte[] fetchAccountKey(AuthProvider auth, long certId, long rotationId) throws SymphonyEncryptionException, UnsupportedEncodingException, SymphonyInputException, SymphonyPEMFormatException {
    byte[] wrappedAk = client.wrappedAccountKey(auth, certId, rotationId);
    byte[] ak = RSA.Decrypt(RSAKeyPair, wrappedAk, 0);
    if (ak.length != 32) {
      throw new SymphonyEncryptionException("AK is invalid, expected 32 bytes, found "
          + ak.length);
    }
   
    return ak;
  }
 
  /**
   * Gets the specified account key from cache if it is already exists
   * If it does not exists it fetches the account key from keyman
   * And keeps it in cache for future use
   * @param auth AuthProvider
   * @param certId long value of the certId
   * @param rotationId long value of the rotationId
   * @return the rotated account key as byte array
   * @throws SymphonyInputException 
   * @throws SymphonyPEMFormatException 
   * @throws ClientKeyRetrieverException 
   * @throws SymphonyEncryptionException 
   * @throws UnsupportedEncodingException 
   */
  private byte[] getAccountKey(AuthProvider auth, Long certId, long rotationId) throws SymphonyInputException, SymphonyPEMFormatException, ClientKeyRetrieverException, SymphonyEncryptionException, UnsupportedEncodingException {
    // A cert with no cache entry gets an empty map that is stored before any fetch, so later
    // rotations for the same cert land in that map.
    Map<Long,byte[]> rotatedAccountKeys = accountKeyCache.getIfPresent(certId);
    
    if (rotatedAccountKeys == null) {
      rotatedAccountKeys = new HashMap<Long,byte[]>();
      accountKeyCache.put(certId, rotatedAccountKeys);
    }
    
    byte[] ak = rotatedAccountKeys.get(rotationId);
    
    // If fetchAccountKey throws, nothing is stored for this rotation, and the next call fetches it
    // again.
    if (ak == null) {
      ak = fetchAccountKey(auth, certId, rotationId);
      rotatedAccountKeys.put(rotationId, ak);
    }
  
    return ak;
  }
  

  /**
   * One attempt: rejects a null id, fetches the wrapped content key, and unwraps it.
   * KeyNotFoundException is wrapped in ClientKeyRetrieverException, which getKey swallows on every
   * try except the last.
   */
  protected byte[] getSingleKey(AuthProvider auth, KeyIdentifier keyId)
      throws ClientKeyRetrieverException, SymphonyInputException, UnsupportedEncodingException, SymphonyEncryptionException, SymphonyPEMFormatException {
   
    if (keyId == null) {
      throw new ClientKeyRetrieverException("keyId can not be null");
    }

    byte[] wrappedAndPackedContentKey;
    
    try {
      wrappedAndPackedContentKey = client.fetchWrappedContentKey(auth, keyId, RSAKeyPair);
    } catch (KeyNotFoundException e) {
      throw new ClientKeyRetrieverException(e);
    }
    return unwrapContentKey(auth, keyId, wrappedAndPackedContentKey);
  }

  private byte[] unwrapContentKey(AuthProvider auth, KeyIdentifier keyId,
                                  byte[] wrappedAndPackedContentKey) 
                                      throws ClientKeyRetrieverException, SymphonyEncryptionException, SymphonyInputException, SymphonyPEMFormatException, UnsupportedEncodingException {
    byte[] clearContentKey;
    // The length selects the format. Exactly 48 bytes is parsed as a TransportableWrappedKey that
    // holds an IV and 32 wrapped bytes, decrypted with AES-CBC under the fixed rotation account
    // key. Any other length goes to the versioned ciphertext transport, which carries its own
    // rotation id and mode.
    if (wrappedAndPackedContentKey.length == 48) { // Rotation 0 CK
      TransportableWrappedKey wrappedContentKeyOnTheWire;
      byte[] wrappedContentKeyBytes;
      byte[] iv;

      try {
        wrappedContentKeyOnTheWire = new TransportableWrappedKey(wrappedAndPackedContentKey);
      } catch (IOException e) {
        String s = "Invalid wrappedContentKey for keyId: " + keyId.toString();
        LOG.error(s, e);
        throw new ClientKeyRetrieverException(s, e);
      }
      iv = wrappedContentKeyOnTheWire.getIv();
      wrappedContentKeyBytes = wrappedContentKeyOnTheWire.getWrappedKeyBytes();
      // A wrong wrapped length is rejected before any account key is fetched from the server.
      if (wrappedContentKeyBytes.length != 32) {
        throw new SymphonyEncryptionException(
            "wrappedContentKey in wrappedContentKeyOnTheWire is invalid, expected 32 bytes, found "
            + wrappedContentKeyBytes.length);
      }

      // Uses the certId field, so the account key belongs to the cert registered by setClientKey.
      byte[] accountKey = getAccountKey(auth, certId, ACCOUNT_KEY_ROTATION_ID_THAT_DECRYPTS_ROTATION_0_CONTENT_KEY); 
      clearContentKey = AES.DecryptCBC(wrappedContentKeyBytes, accountKey, iv);

      // If DecryptCBC returns null, the error message shows [] instead of a length.
      if ((clearContentKey == null) || (clearContentKey.length != 32)) {
        throw new SymphonyEncryptionException("CK is invalid, expected 32 bytes, found "
            + ((clearContentKey == null) ? "[]" : clearContentKey.length));
      }
    } else { // rotation 1
      ICiphertextTransport transport;
      try {
        // Header or data errors from the transport become ClientKeyRetrieverException, with the
        // key id in the message.
        transport = CiphertextFactory.getTransport(wrappedAndPackedContentKey);
      } catch (InvalidDataException | CiphertextTransportVersionException
          | CiphertextTransportIsEmptyException e) {
        String s = "Unable to get content key. Error occured in ciphertext transport. KeyIdentifier: " + keyId.toString();
        throw new ClientKeyRetrieverException(s, e);
      }

      // The rotation id is read from the transport, so each rotation's account key is cached
      // separately under the same cert id.
      byte[] accountKey = getAccountKey(auth, certId, transport.getRotationId());
      
      // GCM also takes the transport's auth data and tag, while CBC needs only the ciphertext, the
      // key and the IV. An unknown mode is logged and rejected with the key id in the message.
      switch (transport.getEncryptionMode()) {
      case 0: // AES GCM
        clearContentKey = AES.DecryptGCM(transport.getCiphertext(),
            transport.getAuthData(), accountKey,
            transport.getIV(), transport.getTag());
        break;
      case 1: // AES CBC
        clearContentKey = AES.DecryptCBC(transport.getCiphertext(),
            accountKey, transport.getIV());
        break;
      default:
        StringBuilder s = new StringBuilder("Unknown encryption mode (");
        s.append(transport.getEncryptionMode()).
          append(") encountered in ciphertext. Key Identifier: ").
          append(keyId.toString());
        LOG.error(s.toString());
        throw new ClientKeyRetrieverException(s.toString());
      }

      // Both modes must yield a 32-byte content key before it is returned.
      if (clearContentKey.length != 32) {
        throw new SymphonyEncryptionException("CK is invalid, expected 32 bytes, found "
            + clearContentKey.length);
      }

    }
    return clearContentKey;
  }
  

  
  /**
   * Calls {@link ClientKeyRetrieverHandler#getSingleKey(AuthProvider, KeyIdentifier)}
   * with the specified number of retries (set in constructor).
   * 
   * If the last try fails with a ClientKeyRetrieverException, it is rethrown;
   * if all retries fail otherwise, null is returned.
   * 
   */
  @Override
  public byte[] getKey(AuthProvider auth, KeyIdentifier keyId)
      throws ClientKeyRetrieverException {
    // reason keeps the latest exception that is not a ClientKeyRetrieverException and carries over
    // across tries. A ClientKeyRetrieverException before the last try is swallowed without
    // touching reason, so that try's log line shows only the last recorded exception, or no stack
    // trace.
    byte[] key = null;
    int numTries = 0;
    Throwable reason = null;

    
    // With maxRetries 1: try one fails, numTries becomes 1, and the loop logs and sleeps. Try two
    // then either throws a ClientKeyRetrieverException straight out, or on another exception logs,
    // sleeps and leaves the loop, returning null.
    while (numTries < maxRetries + 1 && key == null) {
      try {
        key = getSingleKey(auth, keyId);
      } catch (ClientKeyRetrieverException e) {
        if (numTries == maxRetries) {
          throw e;
        }
      } catch (Exception e) {
        key = null;
        reason = e;
      }
      numTries++;
      // An empty array is logged and slept on like a failure. The loop condition checks only for
      // null, though, so an empty key ends the loop and is returned.
      if ((key == null) || (key.length == 0)) {
        StringBuilder errMsg = new StringBuilder("Failed to fetch key on the "); 
        errMsg.append(numTries).append("'th try of max of ").
          append(maxRetries).
          append(" retries for key identifier: ").
          append(keyId.toString());

        if (reason != null) {
          LOG.error(errMsg.toString(), reason);
        } else {
          LOG.error(errMsg.toString());
        }
        
        try {
          Thread.sleep(RETRY_SLEEP_MS);
        } catch (InterruptedException e) {
          LOG.warn("Thread interrupted.", e);
          // Restores the interrupt flag so callers can still see it; the retry loop itself carries
          // on.
          Thread.currentThread().interrupt();
        }
      }
    }
    return key;
  }

  /**
   * Performs a single try to get the content key. This method does not try to retry
   * if there are failures. 
   * 
   * @return The content key.
   */
  @Override
  public byte[] getKeyWithoutRetries(AuthProvider auth, KeyIdentifier keyId) throws ClientKeyRetrieverException, SymphonyInputException, UnsupportedEncodingException, SymphonyEncryptionException, SymphonyPEMFormatException {
    // Bypasses getKey, so every exception reaches the caller directly, with no logging, sleep or
    // retry.
    return getSingleKey(auth, keyId);
  }

/**
 * Calls the keyman to unwrap the batch of keyIds
 * @param auth Authentication Provider
 * @param keyIds List of key indexes to fetch and unwrap
 * @return key index to content key(unwrapped key) map.
 * @throws UnsupportedEncodingException
 * @throws SymphonyInputException 
 * @throws SymphonyPEMFormatException 
 * @throws ClientKeyRetrieverException 
 * @throws SymphonyEncryptionException 
 */
@Override
public Map<KeyIndex, byte[]> getKeysBatch(AuthProvider auth, List<KeyIndex> keyIds) throws UnsupportedEncodingException, SymphonyInputException, ClientKeyRetrieverException, SymphonyEncryptionException, SymphonyPEMFormatException {
  Map<KeyIndex, byte[]> unwrappedKeys = new HashMap<KeyIndex, byte[]>();
  // An empty list returns at once, without calling the client.
  if (keyIds.isEmpty()) {
    return unwrappedKeys;
  }
  // Duplicate indexes collapse here, so each distinct index is sent once in the single batched
  // client call.
  Set<KeyIndex> keyIdsToFetch = new HashSet<>();
  for (KeyIndex keyId: keyIds) {
    if (!keyIdsToFetch.contains(keyId)) {
      keyIdsToFetch.add(keyId);
    }
    
  }
  List<WrappedContentKeyView> wrappedContentKeyViews = client.fetchMyMultipleWrappedContentKeysFromKeyStore(auth, new ArrayList<>(keyIdsToFetch));
  for (WrappedContentKeyView wrappedContentKeyView : wrappedContentKeyViews) {
    // Failed entries are logged and left out, so the caller finds them missing from the map rather
    // than mapped to null.
    if (wrappedContentKeyView.getErrorResponse() != null) {
      LOG.error("Failed to fetch key with id: {}, Error response: {}", wrappedContentKeyView.getKeyId(), wrappedContentKeyView.getErrorResponse());
      continue;
    }
    // The thread id is Base64-decoded to build the KeyIdentifier. An exception from
    // unwrapContentKey aborts the whole batch, and keys already unwrapped are discarded.
    byte[] unwrappedContentKey = unwrapContentKey(auth,
        new KeyIdentifier(Base64.decodeBase64(wrappedContentKeyView.getThreadId()),
            wrappedContentKeyView.getUserId(), wrappedContentKeyView.getRotationId()),
        Base64.decodeBase64(wrappedContentKeyView.getWrappedContentKey()));
    // The result is keyed by the still-encoded thread id and the rotation id.
    unwrappedKeys.put(new KeyIndex(wrappedContentKeyView.getThreadId(), wrappedContentKeyView.getRotationId()), unwrappedContentKey);
  }
  return unwrappedKeys;
}

/**
 * Deletes both persisted entries through the constructor's persister; the key pair, cert, certId
 * and isInit held in memory stay as they are.
 */
@Override
public void forceSecurePurgeClientKey() throws SymphonyNativeException, SymphonyInputException {
  persister.delete(BufIdOfRSAKeyPair);
  persister.delete(BufIdOfCert);
}
}
