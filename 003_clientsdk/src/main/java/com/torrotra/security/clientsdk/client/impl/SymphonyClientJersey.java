/*
 * Sends HTTP requests to a Symphony backend and to a key manager backend through two Jersey
 * clients built from one config. Every request carries the session cookie and a CSRF header, and
 * most also carry an optional JWT header and extra headers supplied by the Auth. Public entry
 * points resolve a path against the Symphony or key manager root and hand it to a private helper
 * for the verb (GET, POST, PUT, OPTIONS, DELETE, multipart upload). Each helper builds the
 * invocation and sends it; on a 401 it re-authenticates through the given Auth and sends once
 * more. The GET and POST helpers also make one more attempt when the first send throws a
 * ProcessingException, and close shuts down both clients.
 */
package com.torrotra.security.clientsdk.client.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.torrotra.security.clientsdk.client.Auth;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClientConfig;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.internal.util.collection.ImmutableMultivaluedMap;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;

/**
 * Symphony joint Jersey client
 */
class SymphonyClientJersey extends SymphonyClientBase {

  /** Client configuration holder */
  protected SymphonyClientConfig clientConfig;
  /** Jersey client towards Symphony backend */
  protected Client symphonyClient;
  /** Jersey client towards Key Manager backend */
  protected Client kmClient;

  /**
   * Requires a non-empty account name from the config. It then builds the Symphony and key manager
   * clients from their own config objects and registers the same filters on both, so each filter
   * sees requests going to either backend.
   */
  SymphonyClientJersey(ClientRequestFilter[] filters,
      SymphonyClientConfig clientConfig) throws URISyntaxException {
    super(clientConfig);

    // An empty account name is rejected the same way as a null one, and both raise
    // NullPointerException rather than IllegalArgumentException.
    if (clientConfig.getAcountName() == null
            || clientConfig.getAcountName().length() == 0) {
      throw new NullPointerException("Must have an account name in the client config.");
    }

    this.clientConfig = clientConfig;

    symphonyClient =
        ClientBuilder.newClient(this.clientConfig.buildSymphonyClientConfig());

    kmClient =
            ClientBuilder.newClient(this.clientConfig.buildKMClientConfig());

    // register the interceptor to the client instance
    if(filters!=null) {
      // Each filter is registered on both clients; a null array skips registration entirely and
      // leaves both clients without filters.
      for (ClientRequestFilter filter : filters) {
        symphonyClient.register(filter);
        kmClient.register(filter);
      }
    }

  }

  SymphonyClientJersey(ClientRequestFilter filter,
      SymphonyClientConfig clientConfig) throws URISyntaxException {
    // Wraps the single filter into a one-element array and delegates to the array constructor.
    this(ArrayUtils.toArray(filter), clientConfig);
  }

  /**
   * Set read timeout in ms.
   *
   * @param readTimeout
   */
  @Override
  public void setReadTimeout(int readTimeout) {
    // Only the Symphony client gets the new timeout; the key manager client keeps whatever its
    // built config set.
    symphonyClient.property(ClientProperties.READ_TIMEOUT, readTimeout);
  }

  public long getReadTimeout() {
    // Reads the property back through toString and parses it, so an Integer 30000 stored by
    // setReadTimeout comes back as 30000L.
    return Long.parseLong(symphonyClient.getConfiguration().getProperty(ClientProperties.READ_TIMEOUT).toString());
  }

  @Override
  public void authIfNeeded(AuthProvider auth) {
    // Missing account names on both auths are filled from the config before any login, so later
    // auth calls always have an account. The Symphony auth is always run, and the key manager auth
    // only when isAuthKeyManager is true.
    if(auth.getSymphonyAuth().getAccountName() == null) {
      auth.getSymphonyAuth().setAccountName(clientConfig.getAcountName());
    }
    if(auth.getKeyManagerAuth().getAccountName() == null) {
      auth.getKeyManagerAuth().setAccountName(clientConfig.getAcountName());
    }
    auth.getSymphonyAuth().authIfNeeded(this);
    if(auth.isAuthKeyManager()) {
      auth.getKeyManagerAuth().authIfNeeded(this);
    }
  }

  private WebTarget symphonyTarget(String... paths) {
    // Resolves the path segments against the Symphony root through createURI; the result carries
    // no query parameters yet.
    return symphonyClient.target(createURI(symphonyRoot, paths));
  }

  /**
   * Builds a key manager target, or returns null when no key manager URL is configured.
   */
  private WebTarget keyManagerTarget(String... paths) {
    if(clientConfig.getKeymanagerUrl() == null) return null;
    return kmClient.target(createURI(symphonyKeyManager, paths));
  }

  /**
   * Plain GET used for the key manager identity lookup. It sends JSON Accept, the session cookie,
   * and the CSRF token, or the start time in milliseconds as text when no token is set. One more
   * send follows a ProcessingException. On a 401 it drops the session, re-authenticates, and
   * resends only when a session was obtained.
   */
  private Response doGet(Auth auth, WebTarget target) {
    logRequest(target);
    long st = System.currentTimeMillis();

    Response response;
    try {
      response = target.request(MediaType.APPLICATION_JSON)
          .cookie(auth.getSessionName(), auth.getSession())
          .header(auth.getCsrfTokenName(), auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + st))
          .get();
    } catch (ProcessingException e) {
      response = target.request(MediaType.APPLICATION_JSON)
              .cookie(auth.getSessionName(), auth.getSession())
              .header(auth.getCsrfTokenName(), auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + st))
              .get();
    }
    // The end time is taken before any 401 handling, so the logged duration covers only the first
    // exchange.
    long end = System.currentTimeMillis();

    if (response.getStatus() == 401) {
      response.close();
      // Clearing the session before authIfNeeded means the auth sees no session when it decides
      // whether to log in.
      auth.setSession(null);
      auth.authIfNeeded(this);
      if (auth.getSession() != null) {
        response = target.request(MediaType.APPLICATION_JSON)
                .cookie(auth.getSessionName(), auth.getSession())
                .header(auth.getCsrfTokenName(), auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + end))
                .get();
      }
    }

    logResponse(response, end - st);

    return response;
  }

  @Override
  public Response checkAuth(AuthProvider auth, String skey) {
    // Session check against the login URL, e.g. <loginUrl>/checkauth?type=userId. The cookie value
    // is the skey passed in, not the session stored on the auth, and the cookie name comes from
    // the Symphony auth. No 401 retry is made, since the check itself reports the auth state.
    WebTarget target = symphonyClient.target(clientConfig.getLoginUrl())
        .path("checkauth");

    target = target.queryParam("type", "userId");

    logRequest(target);
    long st = System.currentTimeMillis();

    Invocation.Builder invocation = target.request(MediaType.APPLICATION_JSON).cookie(auth.getSymphonyAuth().getSessionName(), skey);

    // The tenant header is added only when the SYM_TENANT_ID environment variable is set, and it
    // carries that variable's value.
    if (System.getenv("SYM_TENANT_ID") != null) {
      invocation.header(Auth.HEADER_SYMPHONY_TENANTID, System.getenv("SYM_TENANT_ID"));
    }

    Response response = invocation.get();

    long end = System.currentTimeMillis();
    logResponse(response, end - st);

    return response;
  }

  private void logRequest(final WebTarget target) {
    if (LOGGER.isDebugEnabled()) {
      logRequest(target.toString());
    }
  }

  /**
   * Each key becomes one query parameter whose values are joined with commas, e.g. ids -> [1, 2,
   * 3] yields ids=1,2,3. A null map leaves the target unchanged.
   */
  private WebTarget buildParamsFromMap(WebTarget target, MultivaluedMap<String, Object> mapParams) {
    if(mapParams != null) {
      for (final String s : mapParams.keySet()) {
        List<?> paramList = (List<?>) mapParams.get(s);
        String csvParamList = StringUtils.join(paramList, ',');
        target = target.queryParam(s, csvParamList);
      }
    }
    return target;
  }

  /**
   * Unlike the Object map variant, each value of a key becomes a repeated query parameter, e.g.
   * ids -> [a, b] yields ids=a&ids=b.
   */
  private WebTarget buildParamsFromStringMap(WebTarget target, MultivaluedMap<String, String> mapParams) {
    WebTarget result = target;
    if(mapParams != null) {
      for (Map.Entry<String, List<String>> param : mapParams.entrySet()) {
        result = result.queryParam(param.getKey(), param.getValue().toArray(new String[1]));
      }
    }
    return result;
  }

  private WebTarget buildParamsFromArray(WebTarget target, String... params) {
    // Params are read as name/value pairs. The loop bound drops an unpaired trailing name, e.g.
    // ["a","1","b"] yields only a=1, and an empty array adds nothing.
    for (int i = 0; i < params.length - 1; i += 2) {
      target = target.queryParam(params[i], params[i + 1]);
    }
    return target;
  }

  @Override
  public Response doGet(Auth auth, String path, MultivaluedMap<String, Object> params) {
    // Default GET: JSON Accept, and re-authentication plus one resend on a 401.
    return doGet(true, MediaType.APPLICATION_JSON, auth, symphonyTarget(path), params);
  }

  @Override
  public Response doGet(String mediaType, Auth auth, String path, MultivaluedMap<String, Object> params) {
    return doGet(true, mediaType, auth, symphonyTarget(path), params);
  }


  @Override
  public Response doGet(Auth auth, String path, String... params) {
    // String params here are name/value pairs handled by buildParamsFromArray.
    return doGet(true, MediaType.APPLICATION_JSON, auth, symphonyTarget(path), null, params);
  }

  @Override
  public Response doGetNoRetry(Auth auth, String path, String... params) {
    // Same request as the retrying variant, but a 401 response is returned to the caller as is.
    return doGet(false, MediaType.APPLICATION_JSON, auth, symphonyTarget(path), null, params);
  }

  /**
   * Copies every extra header the auth supplies onto the builder. The builder returned by header
   * is not reassigned, so the headers reach the request through the builder passed in.
   */
  protected static void addHeadersToInvocation(Auth auth, final Invocation.Builder invocation) {
    if (auth.hasHeaders()) {
      final Map<String, String> additionalHeaders = auth.headerMap();

      for (final String k : additionalHeaders.keySet()) {
        invocation.header(k, additionalHeaders.get(k));
      }
    }
  }

  /**
   * Core GET. Map params are applied first as comma-joined query parameters and array pairs
   * second. The first value of the anonymous id entry is then copied into a separate map so
   * newInvocationBuilder can also send it as a header. On 401, when retry is true, the auth is
   * refreshed and the invocation rebuilt once.
   */
  @VisibleForTesting
  Response doGet(boolean retry, String mediaType, Auth auth, WebTarget target,
                              MultivaluedMap<String, Object> mapParams,
                              String... params) {
    target = buildParamsFromMap(target, mapParams);
    if (LOGGER.isDebugEnabled()) {
      logRequest(target.toString() + ":" + Arrays.toString(params));
    }

    // Timing starts after the debug log, so the logged duration excludes building the log text.
    long st = System.currentTimeMillis();
    target = buildParamsFromArray(target, params);
    MultivaluedMap<String, String> anonymousIDsMap = new MultivaluedHashMap<>();
    // Only the first anonymous id is forwarded as a header, and it is cast to String, so a
    // non-String value throws ClassCastException here.
    if(mapParams != null && mapParams.get(SYMPHONY_ANONYMOUS_ID_HEADER) != null) {
        List<String> anonymousIds = new LinkedList<String>();
        anonymousIds.add((String)mapParams.get(SYMPHONY_ANONYMOUS_ID_HEADER).get(0));
        anonymousIDsMap.put(SYMPHONY_ANONYMOUS_ID_HEADER, anonymousIds);
    }

    Invocation.Builder invocation = newInvocationBuilder(target, anonymousIDsMap, auth, mediaType);

    Response response;
    // A ProcessingException on the first send gets exactly one more attempt, and a second failure
    // propagates. Any other RuntimeException is logged with the full URI and rethrown, because a
    // sibling catch does not handle exceptions thrown inside the first catch.
    try {
      // first try
      response = invocation.get();
    } catch (ProcessingException e) {

      response = invocation.get();

    } catch (RuntimeException e) {

      LOGGER.error("request failed, url: " + target.getUri());
      throw e;

    }

    // The invocation is rebuilt rather than reused so the cookie, CSRF and JWT values set by
    // authIfNeeded are the ones sent. A second 401 is returned unchanged.
    if (retry && response.getStatus() == 401) {
      response.close();
      auth.authIfNeeded(this);
      Invocation.Builder retryInvocation = newInvocationBuilder(target,anonymousIDsMap, auth, mediaType);
      // retry
      response = retryInvocation.get();
    }

    long end = System.currentTimeMillis();
    logResponse(target, response, end-st);

    return response;

  }

  /**
   * Shared builder for GET and form POST. A null media type sends no Accept header, and the CSRF
   * header falls back to the current time in milliseconds as text. The JWT header is set only when
   * the token is non-blank, and an anonymous id header only when present in the map. The auth's
   * extra headers are added last.
   */
  private static Invocation.Builder newInvocationBuilder(
          WebTarget target, MultivaluedMap<String, String> anonymousIds,
          Auth auth, @Nullable String mediaType) {
    long st = System.currentTimeMillis();
    Invocation.Builder invocation = mediaType == null ? target.request()
            : target.request(mediaType);

    final String csrfToken = auth.getCsrfToken();
    invocation =
            invocation
                    .cookie(auth.getSessionName(), auth.getSession())
                    .header(auth.getCsrfTokenName(),
                            csrfToken != null ? csrfToken : ("" + st));


    if (StringUtils.isNotBlank(auth.getJwtToken())) {
      invocation = invocation.header(Auth.JWT_TOKEN_HEADER_NAME, auth.getJwtToken());
    }

    // Sends the anonymous id from the map as a header; exact "true"/"false" values are sent as
    // booleans by setKeyInHeader.
    setKeyInHeader(invocation, anonymousIds,
                    SYMPHONY_ANONYMOUS_ID_HEADER);

    addHeadersToInvocation(auth, invocation);
    return invocation;
  }

  @Override
  public Response doFileUpload(Auth auth, String target, Path path,
      String name) throws IOException {
    return doFileUpload(auth, symphonyTarget(target), path, name, null);
  }

  @Override
  public Response doFileUpload(Auth auth, String target, Path path,
                               String name, MultivaluedMap<String, String> params) throws IOException {
    return doFileUpload(auth, symphonyTarget(target), path, name, params);
  }

  /**
   * Multipart upload of one file, sent as a part named by name with octet-stream type. It needs an
   * existing file, otherwise it throws IllegalArgumentException. Params here feed only the
   * encrypted-flag and anonymous id headers, not the query string. No 401 retry is made.
   */
  private Response doFileUpload(Auth auth, WebTarget target, Path path,
      String name, MultivaluedMap<String, String> params) throws IOException {
    final File file = path.toFile();

    // The multipart body is closed by try-with-resources only after post returns, so the file part
    // is still open while the request is written.
    try (final FormDataMultiPart multiPart = new FormDataMultiPart()) {
      if (file == null || !file.exists()) {
        throw new IllegalArgumentException("Invalid file path: " + path.toString());
      }
      multiPart.bodyPart(new FileDataBodyPart(name, file,
          MediaType.APPLICATION_OCTET_STREAM_TYPE));

      long st = System.currentTimeMillis();

      Invocation.Builder invocation = target.request();
      invocation =
          invocation
              .cookie(auth.getSessionName(), auth.getSession())
              .header(auth.getCsrfTokenName(),
                  auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + st));

      if (StringUtils.isNotBlank(auth.getJwtToken())) {
        invocation = invocation.header(Auth.JWT_TOKEN_HEADER_NAME, auth.getJwtToken());
      }

      // The encrypted flag and anonymous id, when present in params, travel as headers.
      setKeyInHeader(invocation, params, PARAM_IS_ENCRYPTED);
      setKeyInHeader(invocation, params, SYMPHONY_ANONYMOUS_ID_HEADER);

      addHeadersToInvocation(auth, invocation);

      final Response response = invocation.post(Entity.entity(multiPart,
          MediaType.MULTIPART_FORM_DATA_TYPE));
      long end = System.currentTimeMillis();
      logResponse(response, end-st);

      return response;
    }
  }

  @Override
  public Response doPost(Auth auth, String path,
      MultivaluedMap<String, String> params) {
    // Form POST to Symphony with one re-authentication and resend on a 401.
    return doPost(true, auth, symphonyTarget(path), params);
  }

  @Override
  public Response doPostNoRetry(Auth auth, String path,
      MultivaluedMap<String, String> params) {
    // Only this no-retry form POST routes by auth: a key manager auth sends to the key manager
    // root, and any other auth or a null one goes to Symphony.
    if(null != auth && auth.isKeyManager()){
      return doPost(false, auth, keyManagerTarget(path), params);
    }
    return doPost(false, auth, symphonyTarget(path), params);
  }

  /**
   * Form POST where params are both the url-encoded body and the source of the anonymous id
   * header. A null media type leaves Accept unset. A ProcessingException gets one more attempt,
   * and a 401 is retried once only when retry is true.
   */
  @VisibleForTesting
  Response doPost(boolean retry, Auth auth, WebTarget target,
                  MultivaluedMap<String, String> params) {
    if (LOGGER.isDebugEnabled()) {
      logRequest(target.toString() + ": " + params);
    }

    long st = System.currentTimeMillis();
    Invocation.Builder invocation = newInvocationBuilder(target, params, auth, null);

    Response response;

    try {
      // first try
      response = invocation.post(Entity.form(params));
    } catch (ProcessingException e) {

      response = invocation.post(Entity.form(params));
    }

    if (retry && response.getStatus() == 401) {
      response.close();
      auth.authIfNeeded(this);
      // Rebuilt so the refreshed cookie and CSRF token are sent.
      Invocation.Builder retryInvocation = newInvocationBuilder(target, params, auth, null);
      // retry
      response = retryInvocation.post(Entity.form(params));
    }

    long end = System.currentTimeMillis();
    logResponse(response, end - st);

    return response;
  }

  @Override
  public Response doPost(Auth auth, String path, String payload, MultivaluedMap<String, String> params) {
    // JSON body with params added as repeated query parameters.
    return doPost(auth, symphonyTarget(path), payload, MediaType.APPLICATION_JSON_TYPE, params, null);
  }

  @Override
  public Response doPost(Auth auth, String path, Object payload) {
    // The payload object is handed to Jersey with JSON type, so its serialization is left to the
    // client's registered providers.
    return doPost(auth, symphonyTarget(path), payload,
        MediaType.APPLICATION_JSON_TYPE, null, null);
  }

  /**
   * JSON POST used for key manager calls, without query params or extra headers.
   */
  private Response doPost(Auth auth, WebTarget target, String payload) {
    return doPost(auth, target, payload, MediaType.APPLICATION_JSON_TYPE,null, null);
  }

  @Override
  public Response doPostUrlEncodedForm(Auth auth, String path,
      String payload) {
    // The payload string is sent as the body with url-encoded form type, so it must already be
    // encoded.
    return doPost(auth, symphonyTarget(path), payload,
        MediaType.APPLICATION_FORM_URLENCODED_TYPE, null, null);
  }

  @Override
  public Response doPostUrlEncodedForm(Auth auth, String path,
      String payload, MultivaluedMap<String, String> params) {
    return doPost(auth, symphonyTarget(path), payload,
        MediaType.APPLICATION_FORM_URLENCODED_TYPE, params, null);
  }

  @Override
  public Response doPost(Auth auth, String path,
                         String payload, MultivaluedMap<String, String> params, MultivaluedMap<String, Object> headers) {
    // JSON POST where the caller's headers are added after the auth and JWT headers.
    return doPost(auth, symphonyTarget(path), payload,
            MediaType.APPLICATION_JSON_TYPE, params, headers);
  }

  /**
   * Entity POST shared by the JSON and url-encoded variants. Params become repeated query
   * parameters, and the anonymous id in params also becomes a header. A ProcessingException gets
   * one more attempt, and a 401 always leads to re-authentication and one resend, with no retry
   * flag to turn it off.
   */
  private Response doPost(Auth auth, WebTarget target,
                          Object payload, MediaType mediaType, MultivaluedMap<String, String> params, MultivaluedMap<String, Object> headers) {
    if (LOGGER.isDebugEnabled()) {
      logRequest(target.toString() + ": " + payload);
    }

    // The query parameters are kept on targetRequest so the resend after a 401 hits the same URL.
    WebTarget targetRequest = buildParamsFromStringMap(target, params);

    long st = System.currentTimeMillis();

    Invocation.Builder invocation = targetRequest.request();

    invocation = invocation
            .cookie(auth.getSessionName(), auth.getSession())
            .header(auth.getCsrfTokenName(),
                    auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + st));


    addHeadersToInvocation(auth, invocation);

    if (StringUtils.isNotBlank(auth.getJwtToken())) {
      invocation = invocation.header(Auth.JWT_TOKEN_HEADER_NAME, auth.getJwtToken());
    }

    setKeyInHeader(invocation, params,
            SYMPHONY_ANONYMOUS_ID_HEADER);

    addHeaders(headers, invocation);

    Response response;
    try {
      response = invocation
              .post(Entity.entity(payload, mediaType));
    }
    catch(ProcessingException e) {
      response = invocation
              .post(Entity.entity(payload, mediaType));
    }

    long end = System.currentTimeMillis();

    if (response.getStatus() == 401) {
      response.close();

      auth.authIfNeeded(this);
      // The resend uses a fresh builder with the refreshed session cookie and CSRF token, plus the
      // auth's extra headers.
      invocation = targetRequest.request()
                      .cookie(auth.getSessionName(), auth.getSession())
                      .header(auth.getCsrfTokenName(),
                              auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + end));

      addHeadersToInvocation(auth, invocation);
      response = invocation
              .post(Entity.entity(payload, mediaType));
    }

    logResponse(response, end - st);

    return response;
  }

  /**
   * Adds every value of every key as its own header value; a null or empty map adds nothing.
   */
  private void addHeaders(MultivaluedMap<String, Object> headers, Invocation.Builder invocation) {
    if(headers != null && headers.size() > 0) {
      for (String key : headers.keySet()) {
        for (Object value : headers.get(key)) {
          invocation.header(key, value);
        }
      }
    }
  }

  /**
   * Only the first value for the key is used. Exactly "true" or "false" are sent as a Boolean, and
   * anything else, including "TRUE", is sent as the raw string. A null map or missing key adds no
   * header.
   */
  private static void setKeyInHeader(
          Invocation.Builder invocation, MultivaluedMap<String, String> params, String key) {
    if (params != null && params.get(key) != null) {
      if( "true".equals(params.get(key).get(0)) || "false".equals(params.get(key).get(0))){
        invocation.header(key, Boolean.parseBoolean(params.get(key).get(0)));
      }else{
        invocation.header(key, params.get(key).get(0));
      }
    }
  }

  /**
   * PUT shared by all doPut variants. It adds query params, the cookie, CSRF, JWT and auth
   * headers, and the caller's headers. There is no ProcessingException resend, but a 401 triggers
   * re-authentication and one resend with a rebuilt builder.
   */
  private Response buildPutAndExecute(Auth auth, WebTarget target, Entity<?> entity, MultivaluedMap<String, String> params, MultivaluedMap<String, Object> headers) {
    long st = System.currentTimeMillis();
    WebTarget targetRequest = buildParamsFromStringMap(target, params);
    Invocation.Builder invocation = targetRequest.request();

    invocation = invocation
            .cookie(auth.getSessionName(), auth.getSession())
            .header(auth.getCsrfTokenName(),
                    auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + st));

    if (StringUtils.isNotBlank(auth.getJwtToken())) {
      invocation = invocation.header(Auth.JWT_TOKEN_HEADER_NAME, auth.getJwtToken());
    }

    addHeadersToInvocation(auth, invocation);

    addHeaders(headers, invocation);

    Response response = invocation.put(entity);
    long end = System.currentTimeMillis();

    if (response.getStatus() == 401) {
      response.close();

      auth.authIfNeeded(this);
      invocation = targetRequest.request()
              .cookie(auth.getSessionName(), auth.getSession())
              .header(auth.getCsrfTokenName(),
                      auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + end));

      addHeadersToInvocation(auth, invocation);
      // retry
      response = invocation.put(entity);
    }

    logResponse(response, end - st);

    return response;
  }


  @Override
  public Response doPut(Auth auth, String path, String jsonPayLoad) {
    // Empty immutable maps stand for no query params and no extra headers, so the private doPut
    // and buildPutAndExecute need no null checks.
    return this.doPut(auth, symphonyTarget(path), Entity.json(jsonPayLoad), ImmutableMultivaluedMap.empty(), ImmutableMultivaluedMap.empty());
  }

  @Override
  public Response doPut(Auth auth, String path, String jsonPayLoad, MultivaluedMap<String, String> queryParams) {
    return this.doPut(auth, symphonyTarget(path), Entity.json(jsonPayLoad), queryParams, ImmutableMultivaluedMap.empty());
  }

  @Override
  public Response doPut(Auth auth, String path, String jsonPayLoad, MultivaluedMap<String, String> queryParams, MultivaluedMap<String, Object> headers) {
    return this.doPut(auth, symphonyTarget(path), Entity.json(jsonPayLoad), queryParams, headers);
  }


  @Override
  public Response doPut(Auth auth, String path, Entity<?> entity) {
    // Entity variants call buildPutAndExecute directly, so unlike the JSON string variants they
    // write no debug request log.
    return this.buildPutAndExecute(auth, symphonyTarget(path), entity, ImmutableMultivaluedMap.empty(), ImmutableMultivaluedMap.empty());
  }

  @Override
  public Response doPut(Auth auth, String path, Entity<?> entity, MultivaluedMap<String, String> params) {
    return this.buildPutAndExecute(auth, symphonyTarget(path), entity, params, ImmutableMultivaluedMap.empty());
  }

  @Override
  public Response doPut(Auth auth, String path, Entity<?> entity, MultivaluedMap<String, String> params,  MultivaluedMap<String, Object> headers) {
    return this.buildPutAndExecute(auth, symphonyTarget(path), entity, params, headers);
  }


  /**
   * Logs the entity at debug level, then delegates to buildPutAndExecute.
   */
  private Response doPut(Auth auth, WebTarget target, Entity<?> entity, MultivaluedMap<String, String> params,  MultivaluedMap<String, Object> headers) {
    if (LOGGER.isDebugEnabled()) {
      logRequest(target.toString() + ": " + entity.toString());
    }
    return buildPutAndExecute(auth, target, entity, params, headers);


  }

  @Override
  public Response doOptions(Auth auth, String path) {
    return doOptions(auth, symphonyTarget(path));
  }

  /**
   * OPTIONS with cookie, CSRF and auth headers but no JWT header. Params are name/value pairs, and
   * the public variant passes none. A 401 leads to re-authentication and one resend.
   */
  private Response doOptions(Auth auth, WebTarget target, String... params) {
    if (LOGGER.isDebugEnabled()) {
      logRequest(target.toString() + ":" + Arrays.toString(params));
    }
    target = buildParamsFromArray(target, params);


    long st = System.currentTimeMillis();
    Invocation.Builder invocation =
        target
            .request()
            .cookie(auth.getSessionName(), auth.getSession())
            .header(auth.getCsrfTokenName(),
                auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + st));
    addHeadersToInvocation(auth, invocation);

    Response response = invocation.options();
    long end = System.currentTimeMillis();

    if (response.getStatus() == 401) {
      response.close();

      auth.authIfNeeded(this);
      invocation =
          target
              .request()
              .cookie(auth.getSessionName(), auth.getSession())
              .header(auth.getCsrfTokenName(),
                  auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + end));
      addHeadersToInvocation(auth, invocation);
      response = invocation.options();
    }

    logResponse(response, end - st);

    return response;
  }

  @Override
  public Response doDelete(Auth auth, String path) {
    return doDelete(auth, symphonyTarget(path));
  }

  /**
   * DELETE with JSON Accept, cookie, CSRF, JWT and auth headers. A 401 leads to re-authentication
   * and one resend through a rebuilt builder, which does not re-add the JWT header.
   */
  private Response doDelete(Auth auth, WebTarget target, String... params) {
    if (LOGGER.isDebugEnabled()) {
      logRequest(target.toString() + ":" + Arrays.toString(params));
    }
    target = buildParamsFromArray(target, params);


    long st = System.currentTimeMillis();
    Invocation.Builder invocation =
        target.request(MediaType.APPLICATION_JSON);

    invocation =
        invocation
            .cookie(auth.getSessionName(), auth.getSession())
            .header(auth.getCsrfTokenName(),
                auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + st));

    if (StringUtils.isNotBlank(auth.getJwtToken())) {
      invocation = invocation.header(Auth.JWT_TOKEN_HEADER_NAME, auth.getJwtToken());
    }

    addHeadersToInvocation(auth, invocation);

    Response response = invocation.delete();
    long end = System.currentTimeMillis();

    if (response.getStatus() == 401) {
      response.close();

      auth.authIfNeeded(this);
      invocation =
          target.request(MediaType.APPLICATION_JSON)
              .cookie(auth.getSessionName(), auth.getSession())
              .header(auth.getCsrfTokenName(),
                  auth.getCsrfToken() != null ? auth.getCsrfToken() : ("" + end));

      addHeadersToInvocation(auth, invocation);
      response = invocation.delete();
    }

    logResponse(response, end-st);
    return response;
  }

  @Override
  public int getMessageOnTheWireVersion(AuthProvider auth) throws IOException{
    // The on-the-wire ciphertext version is the relay version plus a fixed offset, so it moves
    // with the relay version.
    return getRelayVersion(auth) + RELAY_VERSION_TO_ON_THE_WIRE_CIPHERTEXT_VERSION_OFFSET;
  }

  @Override
  public String getPrivateRSA(AuthProvider auth) throws IOException{
    // Fetches the caller's own key record from the key manager using the key manager auth.
    WebTarget target = keyManagerTarget("/keys/me");

    Response response = doGet(auth.getKeyManagerAuth(), target);
    try{
      // Any status other than 200 raises IllegalArgumentException, and the finally block closes
      // the response on both the success and error paths.
      if(response.getStatus() != 200) {
        throw new IllegalArgumentException("Could not get my identity key");
      }
      String respStr = response.readEntity(String.class);
      // Only the privateKey field of the JSON body is returned, read with a new ObjectMapper on
      // each call.
      return getStringFromJsonObj(respStr, "privateKey", new ObjectMapper());
    } finally {
      response.close();
    }
  }

  @Override
  public Response doKeyManagerGet(Auth keyManagerAuth, String path, String... params) {
    // Key manager GET with the same retrying core as Symphony GETs, targeted at the key manager
    // root.
    return doGet(true, MediaType.APPLICATION_JSON, keyManagerAuth, keyManagerTarget(path), null, params);
  }

  @Override
  public Response doKeyManagerGetNoRetry(Auth keyManagerAuth, String path, String... params) {
    // Key manager GET that returns a 401 to the caller without re-authenticating.
    return doGet(false, MediaType.APPLICATION_JSON, keyManagerAuth, keyManagerTarget(path), null, params);
  }

  @Override
  public Response doKeyManagerPost(Auth keyManagerAuth, String path, String payload) {
    // JSON POST to the key manager; the entity POST helper always retries once after a 401.
    return doPost(keyManagerAuth, keyManagerTarget(path), payload);
  }

  @Override
  public void close() {
    LOGGER.info("Closing {} ...", getClass().getSimpleName());
    symphonyClient.close();
    kmClient.close();
    LOGGER.info("Closed {}!", getClass().getSimpleName());
  }

}
