/*
 * Keeps one client's login state for a domain: the session key, the CSRF token and the request
 * settings, with credentials stored in an IPersister under keys formed as domain plus a name
 * constant. authIfNeeded drives the flow. It first calls checkAuth, which clears the session on a
 * 401, and then, if no session remains, runs the configured AuthMethod or the one determineAuth
 * infers from the stored credentials. That AuthMethod writes the new session and CSRF token back
 * through the setters. The optional constructor flag wipes the stored password and keys before
 * first use.
 */
package com.torrotra.security.clientsdk.client;

import com.gs.ti.wpt.lc.security.cryptolib.SecureLocalPersistence;
import com.torrotra.security.cache.IPersister;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyNativeException;

import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Auth {
  /**
   * Appended to domain to form the persister key of the stored session; for a domain "pod1" the
   * key is the bytes of "pod1session".
   */
  public static final String SESSION = "session";
  public static final String UPON_LOGIN_SYMPHONY_CSRF_COOKIE = "anti-csrf-cookie";
  public static final String UPON_LOGIN_KEYMGR_CSRF_COOKIE = "km-anti-csrf-cookie";
  public static final String AUTH_HEADER_CSRF_KM_NAME = "x-km-csrf-token";
  public static final String AUTH_HEADER_CSRF_SYM_NAME = "x-symphony-csrf-token";
  public static final String JWT_TOKEN_HEADER_NAME = "JWT-Issued-By-Support-Portal";
  public static final String HEADER_SYMPHONY_TENANTID = "X-Symphony-ExternalPodId";
  private static final Logger LOGGER = LoggerFactory.getLogger(Auth.class);

  private String domain;
  /**
   * requestSalt and sendHash are set through varargs setters and handed unchanged to
   * AuthMethod.doAuth as its request and send arguments.
   */
  private String[] requestSalt;
  private String[] sendHash;
  /**
   * Path segments given to client.loginPath when checkAuth probes whether the current session is
   * still accepted.
   */
  private String[] checkAuth;
  private AuthMethod authMethod;
  /**
   * In-memory session key, where null means not authenticated; AuthMethod.doAuth sets it,
   * checkAuth clears it on a 401, and fetchSession overwrites it from the persister.
   */
  private String session;
  private String csrfToken;
  private String csrfTokenName;
  private String sessionName;
  private IPersister persister;
  private String accountName;
  private boolean keyManager;
  private String jwtToken;
  /**
   * Starts empty so hasHeaders and headerMap work before any addHeader; addHeader grows it by one
   * element per call.
   */
  private HeaderPair[] headers = new HeaderPair[0];

  /**
   * Same as the six-argument form with clearPersisterState false, so stored credentials are kept.
   */
  public Auth(IPersister persister, String sessionName, String domain, String csrfTokenName,
      boolean keyManager) {
    this(persister, sessionName, domain, csrfTokenName, keyManager, false);
  }

  public Auth(IPersister persister, String sessionName, String domain, String csrfTokenName,
      boolean keyManager, boolean clearPersisterState) {

    this.persister = persister;
    this.sessionName = sessionName;
    this.csrfTokenName = csrfTokenName;
    this.domain = domain;
    this.keyManager = keyManager;
    // Runs after the fields are set because clearing builds its keys from domain and goes through
    // persister.
    if (clearPersisterState) {
      clearPersisterState();
    }
  }

  public void setCheckAuth(String... checkAuth) {
    this.checkAuth = checkAuth;
  }

  public String fetchSession() throws SymphonyInputException, SymphonyEncryptionException {
    // If nothing is stored, new String on a null array throws NullPointerException; both
    // directions use the platform default charset.
    session = new String(persister.retrieve((domain + SESSION).getBytes()));
    return session;
  }

  public void storeSession(String session)
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException {
    persister.persist((domain + SESSION).getBytes(), session.getBytes());
  }

  public String fetchCsrfToken() throws SymphonyInputException, SymphonyEncryptionException {
    return new String(persister.retrieve((domain + UPON_LOGIN_SYMPHONY_CSRF_COOKIE).getBytes()));
  }

  public void storeCsrfToken(String csrfToken)
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException {
    persister.persist((domain + UPON_LOGIN_SYMPHONY_CSRF_COOKIE).getBytes(), csrfToken.getBytes());
  }

  public String fetchMyPassword() throws SymphonyInputException, SymphonyEncryptionException {
    return new String(persister.retrieve((domain + SymphonyClient.PASSWORD).getBytes()));
  }

  public void storePassword(String passwd)
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException {
    persister.persist((domain + SymphonyClient.PASSWORD).getBytes(), passwd.getBytes());
  }

  public void storeSecretKey(String key)
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException {
    storeAuthKey(key, SymphonyClient.SHARED_KEY);
  }

  public void storeRSAPrivateKey(String key)
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException {
    storeAuthKey(key, SymphonyClient.AUTH_RSA_PRIVATE_KEY);
  }

  /**
   * Accepts only the RSA key, the shared key and the password; any other type throws
   * SymphonyInputException before anything is deleted.
   */
  private void removeKey(String keyType) throws SymphonyNativeException, SymphonyInputException {

    switch (keyType) {
      case SymphonyClient.AUTH_RSA_PRIVATE_KEY:
        persister.delete((domain + SymphonyClient.AUTH_RSA_PRIVATE_KEY).getBytes());
        break;
      case SymphonyClient.SHARED_KEY:
        persister.delete((domain + SymphonyClient.SHARED_KEY).getBytes());
        break;
      case SymphonyClient.PASSWORD:
        persister.delete((domain + SymphonyClient.PASSWORD).getBytes());
        break;
      default:
        throw new SymphonyInputException("Failed to remove key. Unknown key type: " + keyType);
    }
  }

  /**
   * Only the RSA and shared key types are accepted here; the password goes through storePassword
   * instead and would be rejected.
   */
  public void storeAuthKey(String key, String keyType)
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException {

    if (keyType.equals(SymphonyClient.AUTH_RSA_PRIVATE_KEY)) {
      persister.persist((domain + SymphonyClient.AUTH_RSA_PRIVATE_KEY).getBytes(), key.getBytes());
    } else if (keyType.equals(SymphonyClient.SHARED_KEY)) {
      persister.persist((domain + SymphonyClient.SHARED_KEY).getBytes(), key.getBytes());
    } else {
      throw new SymphonyInputException("Unknown key type: " + keyType);
    }
  }

  public String fetchSecretKey()
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException {
    return fetchKey(SymphonyClient.SHARED_KEY);
  }

  public String fetchRSAPrivateKey()
      throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException {
    return fetchKey(SymphonyClient.AUTH_RSA_PRIVATE_KEY);
  }

  /**
   * Looks up domain + keyType first and, for a SecureLocalPersistence, falls back to the
   * integer-keyed entry, copying a found value into the string-keyed store. Callers must expect a
   * side write as well as a read.
   */
  public String fetchKey(String keyType) throws SymphonyNativeException,
      SymphonyInputException, SymphonyEncryptionException {

    byte[] ret = persister.retrieve((domain + keyType).getBytes());

    if (ret == null && persister instanceof SecureLocalPersistence) {
      // Fall back to the older lookup in the secure local persistence, keyed by hash code.
      ret = ((SecureLocalPersistence)persister).retrieve((domain + keyType).hashCode());

      if (ret != null) {
        // Found the key in old storage; store the key in new storage.
        storeAuthKey(new String(ret), keyType);
      }
    }

    // When neither lookup finds the key this throws NullPointerException, which isKeyPresent and
    // determineAuth treat as "not stored".
    return new String(Objects.requireNonNull(ret));
  }

  /**
   * Presence is tested by a full fetch, so a legacy entry may be migrated as a side effect; any
   * listed failure or a missing key gives false.
   */
  public boolean isKeyPresent(String keyType) {
    try {
      fetchKey(keyType);
      return true;
    } catch (SymphonyNativeException | SymphonyInputException | SymphonyEncryptionException
        | NullPointerException e) {
      return false;
    }
  }

  /**
   * Tries password, shared key and RSA in that order, and each success overwrites ret, so the last
   * stored type wins. With both a password and an RSA key stored the result is RSA. With nothing
   * stored it stays INDETERMINATE, whose doAuth throws.
   */
  public AuthMethod determineAuth() {
    AuthMethod ret = AuthMethod.INDETERMINATE;

    try {
      fetchMyPassword();
      ret = AuthMethod.PASSWORD;
    } catch (NullPointerException | SymphonyEncryptionException ignored) {
    } catch (SymphonyInputException e) {
      LOGGER.error("LocalSecurePersistence Failed", e);
    }

    try {
      fetchSecretKey();
      ret = AuthMethod.SHARED_SECRET;
    } catch (NullPointerException
           | SymphonyNativeException
           | SymphonyEncryptionException ignored) {
    } catch (SymphonyInputException e) {
      LOGGER.error("LocalSecurePersistence Failed", e);
    }

    try {
      fetchRSAPrivateKey();
      ret = AuthMethod.RSA;
    } catch (NullPointerException
           | SymphonyNativeException
           | SymphonyEncryptionException ex) {
      LOGGER.debug("Failed to fetch RSA private key", ex);
    } catch (SymphonyInputException e) {
      LOGGER.error("LocalSecurePersistence Failed", e);
    }
    LOGGER.info("Authentication was set: client - {}, method - {}.", this.getAccountName(), ret.name());
    return ret;
  }

  /**
   * The two checks are separate on purpose: checkAuth may null the session on a 401, and the
   * second check then re-authenticates in the same call. Any other failing status keeps the
   * session. An inferred method is not saved into authMethod, so it is determined again on each
   * re-authentication.
   */
  public void authIfNeeded(SymphonyClient client) {

    if (getSession() != null) {
      checkAuth(client);
    }

    if (getSession() == null) {
      AuthMethod auth = authMethod == null ? determineAuth() : authMethod;
      auth.doAuth(this, client, requestSalt, sendHash);
    }
  }

  public boolean checkAuth(SymphonyClient client) {
    Response response = null;
    boolean isAuthorized = false;

    try {
      // Chooses the key-manager or the regular GET by the keyManager flag, and neither retries, so
      // one rejected probe is enough to decide.
      String path = client.loginPath(checkAuth);
      if (isKeyManager()) {
        response = client.doKeyManagerGetNoRetry(this, path, "type", "user");
      } else {
        response = client.doGetNoRetry(this, path, "type", "user");
      }

      // Only 401 drops the session; for example a 500 makes checkAuth return false but leaves the
      // session for the next call.
      if (response.getStatus() == 401) {
        setSession(null);
      }

      if (response.getStatus() < 300) {
        isAuthorized = true;
      }
    } finally {
      // Closes the response even when reading the status throws; response stays null if the GET
      // itself throws.
      if (response != null) {
        response.close();
      }
    }

    return isAuthorized;
  }

  public void setRequestSalt(String... requestSalt) {
    this.requestSalt = requestSalt;
  }

  public void setSendHash(String... sendHash) {
    this.sendHash = sendHash;
  }

  @Override
  public String toString() {
    // The session value is replaced by a fixed marker so it never appears in logs; persister must
    // be non-null here.
    return "Auth{"
        + "domain='"
        + domain
        + '\''
        + ", checkAuth="
        + Arrays.toString(checkAuth)
        + ", method="
        + authMethod
        + ", session='[redacted]"
        + "', sessionName='"
        + sessionName
        + '\''
        + ", persister="
        + persister.getType()
        + ", keyManager="
        + keyManager
        + '}';
  }

  /**
   * Logs only the key, never the value; the array is copied, so duplicate keys are kept in
   * insertion order.
   */
  public void addHeader(String key, String value) {
    LOGGER.info("Adding header key {}", key);
    HeaderPair hp = new HeaderPair(key, value);
    HeaderPair[] tmp = new HeaderPair[headers.length + 1];
    System.arraycopy(headers, 0, tmp, 0, headers.length);

    tmp[headers.length] = hp;
    headers = tmp;
  }

  public boolean hasHeaders() {
    return headers.length > 0;
  }

  /**
   * For duplicate header keys the later value replaces the earlier one in the returned map.
   */
  public Map<String, String> headerMap() {
    Map<String, String> ret = new HashMap<>();

    for (HeaderPair hp : headers) {
      ret.put(hp.key, hp.value);
    }

    return ret;
  }

  /**
   * Each type is deleted only if isKeyPresent finds it; the single try means that a failed delete
   * stops the remaining deletes and is only logged.
   */
  private void clearPersisterState() {
    try {
      if (this.isKeyPresent(SymphonyClient.PASSWORD)) {
        this.removeKey(SymphonyClient.PASSWORD);
      }
      if (this.isKeyPresent(SymphonyClient.SHARED_KEY)) {
        this.removeKey(SymphonyClient.SHARED_KEY);
      }
      if (this.isKeyPresent(SymphonyClient.AUTH_RSA_PRIVATE_KEY)) {
        this.removeKey(SymphonyClient.AUTH_RSA_PRIVATE_KEY);
      }
    } catch (SymphonyNativeException | SymphonyInputException e) {
      LOGGER.error("Failed to clear persister state", e);
    }
  }

  public AuthMethod getAuthMethod() {
    return authMethod;
  }

  public void setAuthMethod(AuthMethod authMethod) {
    this.authMethod = authMethod;
  }

  public String getSession() {
    return session;
  }

  public void setSession(String session) {
    this.session = session;
  }

  public String getCsrfToken() {
    return csrfToken;
  }

  public void setCsrfToken(String csrfToken) {
    this.csrfToken = csrfToken;
  }

  public String getCsrfTokenName() {
    return csrfTokenName;
  }

  public String getSessionName() {
    return sessionName;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public boolean isKeyManager() {
    return keyManager;
  }

  public String getJwtToken() {
    return jwtToken;
  }

  public void setJwtToken(String jwtToken) {
    this.jwtToken = jwtToken;
  }

  /**
   * Immutable key and value pair; headerMap reads the fields directly rather than through the
   * getters.
   */
  private static class HeaderPair {
    private final String key;

    private final String value;

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    public HeaderPair(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }
}
