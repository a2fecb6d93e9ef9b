/*
 * Sends HTTP requests through one Apache async client, started at construction and closed by
 * close(), and wraps each reply as a JAX-RS Response. Each executor builds the URI with URIBuilder
 * and turns the request producer into a plain HttpRequest. It adds a CSRF header (the start
 * timestamp when the Auth has no token) and the session cookie from the given Auth, then blocks on
 * the returned Future. Most executors then pass the first reply to retryIfNeeded, which
 * re-authenticates on a 401 and resends the same request object once. Public overloads resolve a
 * path against symphonyRoot, symphonyKeyManager or symphonyLogin and delegate to a few private
 * executors.
 */
package com.torrotra.security.clientsdk.client.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.Auth;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClientConfig;

import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.nio.client.methods.ZeroCopyPost;
import org.apache.http.nio.protocol.HttpAsyncRequestProducer;
import org.glassfish.jersey.internal.util.collection.ImmutableMultivaluedMap;

/**
 * One instance owns one async client and its connection pool. Every request method on the instance
 * shares that client and the clientConfig it was built from.
 */
@Deprecated
class SymphonyClientApacheAsync extends SymphonyClientBase {
	/**
	 * Shared by all instances; getContent uses it to turn non-String POST and PUT payloads into
	 * JSON text.
	 */
	private static ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * Read for the default account name in authIfNeeded and written by setReadTimeout.
	 */
	protected SymphonyClientConfig clientConfig;

	/**
	 * Every executor calls execute and then get() on the returned Future, so each public call
	 * blocks its caller until the reply arrives even though the client is asynchronous.
	 */
	protected CloseableHttpAsyncClient symphonyClient;

	/**
	 * A null or empty account name is rejected with NullPointerException before the client is
	 * built. super(clientConfig) has already run by then.
	 */
	SymphonyClientApacheAsync(ClientRequestFilter[] clientFilters, SymphonyClientConfig clientConfig) throws Exception {
		super(clientConfig);
		if (clientConfig.getAcountName() == null || clientConfig.getAcountName().length() == 0) {
			throw new NullPointerException("Must have an account name in the client config.");
		}
		this.clientConfig = clientConfig;
		// Connect and socket timeouts come from the config's connection and read timeouts, in the
		// milliseconds IOReactorConfig expects.
		IOReactorConfig ioReactorConfig = 
			    IOReactorConfig.custom()
			        .setConnectTimeout(clientConfig.getConnectionTimeout())
			        .setSoTimeout(clientConfig.getReadTimeout())
			        .build();
		// The per-route and total limits cap how many exchanges can be open at once across all
		// threads sharing this instance.
		symphonyClient = HttpAsyncClients.custom()
				.setDefaultIOReactorConfig(ioReactorConfig)
				.setMaxConnPerRoute(clientConfig.getMaxPerRoute())
				.setMaxConnTotal(clientConfig.getPoolingMaxTotal())
				.build();

		// Starting here means request methods can execute as soon as construction returns; the
		// client stays running until close().
		symphonyClient.start();
	}

	/**
	 * Wraps the single filter in a one-element array and delegates to the array constructor.
	 */
	SymphonyClientApacheAsync(ClientRequestFilter clientFilter, SymphonyClientConfig clientConfig) throws Exception {
		this(ArrayUtils.toArray(clientFilter), clientConfig);
	}

	@Override
	public void authIfNeeded(AuthProvider auth) {
		if(auth.getSymphonyAuth().getAccountName() == null) {
			auth.getSymphonyAuth().setAccountName(clientConfig.getAcountName());
		}
		if(auth.getKeyManagerAuth().getAccountName() == null) {
			auth.getKeyManagerAuth().setAccountName(clientConfig.getAcountName());
		}

		auth.getSymphonyAuth().authIfNeeded(this);
		if (auth.isAuthKeyManager()) {
			auth.getKeyManagerAuth().authIfNeeded(this);
		}
	}

	/**
	 * This variant always retries on a 401 and adds no query parameters. A failed exchange throws
	 * IOException.
	 */
	private Response doGet(Auth auth, URI target) throws IOException {
		// Goes through the URI overload below, which formats the target only when debug logging is
		// on.
		logRequest(target);

		Response response = null;

		// st serves twice: as the start time for the elapsed time that gets logged, and as a
		// decimal string for the CSRF header when the Auth has no token.
		long st = System.currentTimeMillis();
		try {
			HttpAsyncRequestProducer requestProducer = HttpAsyncMethods.createGet(target);
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			request.addHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));
			setSessionToken(auth, request);

			// The callback is null, so get() waits for the outcome; a failed exchange surfaces as
			// ExecutionException, which the catch wraps in IOException.
			Future<HttpResponse> future = symphonyClient.execute(host, request, null);
			HttpResponse httpResp = future.get();
			
			// Status 401 triggers one re-authentication and resend; any other status is kept as
			// is.
			httpResp = retryIfNeeded(auth, st, host, request, httpResp);

			// The wrapper gives callers a JAX-RS Response over the Apache reply, so getStatus and
			// readEntity work on it as in getPrivateRSA.
			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute get {}", target);
			throw new IOException("Failed to execute get " + target, e);
		}

		return response;
	}
	
	/**
	 * addHeader appends rather than replaces, so this must run once per request; with a null
	 * session no Cookie header is added at all.
	 */
	private void setSessionToken(Auth auth, HttpRequest request) {
		if(auth.getSession() != null) {
			request.addHeader("Cookie", auth.getSessionName() + "=" + auth.getSession());
		}
	}
	
	/**
	 * Retries at most once and only on status 401. If re-authentication leaves the session null,
	 * the original 401 reply is returned unchanged. Otherwise the second reply is returned
	 * whatever its status, so a second 401 reaches the caller. Passing the same st keeps the CSRF
	 * fallback equal to the first attempt's timestamp.
	 */
	private HttpResponse retryIfNeeded(Auth auth, long st, HttpHost host, HttpRequest request, HttpResponse httpResp) throws InterruptedException, ExecutionException {
		if(httpResp.getStatusLine().getStatusCode() == 401) {
			auth.authIfNeeded(this);
			if(auth.getSession() != null) {
				// setHeader replaces the CSRF header and the session cookie added before the first
				// attempt, so the resent request carries only the refreshed token and session.
				request.setHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));
				request.setHeader("Cookie", auth.getSessionName() + "=" + auth.getSession());
				
				Future<HttpResponse> future = symphonyClient.execute(host, request, null);
				httpResp = future.get();
			}
		}
		return httpResp;
	}

	@Override
	public Response checkAuth(AuthProvider auth, String skey) {
		URI target = createURI(symphonyLogin, "checkauth");
		Response response = null;
		logRequest(target);
		
		long st = System.currentTimeMillis();
		
		try {
			URIBuilder builder = new URIBuilder(target);
			
			// The two strings form one name/value pair, so the query becomes type=userId.
			buildParamsFromArray(builder, "type", "userId");

			HttpAsyncRequestProducer requestProducer = HttpAsyncMethods.createGet(builder.build());
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			if(skey != null) {
				request.addHeader("Cookie", auth.getSymphonyAuth().getSessionName() + "=" + skey);
			}
			Future<HttpResponse> future = symphonyClient.execute(host, request, null);
			HttpResponse httpResp = future.get();
			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute get {}", target);
		}
		
		return response;
	}


	/**
	 * Checking the level first means toString and the base logRequest run only when debug logging
	 * is on.
	 */
	private void logRequest(URI target) {
		if(LOGGER.isDebugEnabled()) {
			logRequest(target.toString());
		}
	}

	/**
	 * Adds one query parameter per value, so a key holding [a, b] becomes key=a&key=b; a null map
	 * adds nothing. Values are sent through toString, so a null element throws
	 * NullPointerException, which every caller's catch absorbs.
	 */
	private URIBuilder buildParamsFromMap(URIBuilder builder, MultivaluedMap<String, ? extends Object> mapParams) {

		if (mapParams != null) {
			for(String s : mapParams.keySet()) {
				@SuppressWarnings("unchecked")
				List<Object> values = (List<Object>) mapParams.get(s);
				for(Object o : values) {
					builder.addParameter(s, o.toString());
				}
			}
		}

		return builder;
	}

	/**
	 * Expands the map the same way as buildParamsFromMap, but onto request headers: repeated
	 * values become repeated headers, and headers already on the request are kept.
	 */
	private static void buildHeaders(HttpRequest request, MultivaluedMap<String, ? extends Object> mapHeaders) {
		if (mapHeaders != null) {
			for(String s : mapHeaders.keySet()) {
				@SuppressWarnings("unchecked")
				List<Object> values = (List<Object>) mapHeaders.get(s);
				for(Object o : values) {
					request.addHeader(s, o.toString());
				}
			}
		}
	}

	/**
	 * Reads params as name, value pairs: i steps by 2 and stops before length - 1. So
	 * {"a","1","b"} adds only a=1, and a trailing name without a value is dropped; an empty array
	 * adds nothing.
	 */
	private URIBuilder buildParamsFromArray(URIBuilder builder, String... params) {
		for (int i = 0; i < params.length - 1; i+=2) {
			builder.addParameter(params[i], params[i+1]);
		}

		return builder;
	}

	/**
	 * The three public GETs resolve the path against symphonyRoot and always retry once on 401;
	 * they differ only in how parameters are passed.
	 */
	public Response doGet(Auth auth, String path, MultivaluedMap<String, Object> params) {
		return doGet(true, MediaType.APPLICATION_JSON, auth, createURI(symphonyRoot, path), params);
	}

	public Response doGet(String mediaType, Auth auth, String path, MultivaluedMap<String, Object> params) {
		return doGet(true, mediaType, auth, createURI(symphonyRoot, path), params);
	}

	public Response doGet(Auth auth, String path, String...params) {
		return doGet(true, MediaType.APPLICATION_JSON, auth, createURI(symphonyRoot, path), null, params);
	}
	
	/**
	 * Same request as the varargs doGet, but a 401 is handed back to the caller without
	 * re-authenticating.
	 */
	public Response doGetNoRetry(Auth auth, String path, String...params) {
		return doGet(false, MediaType.APPLICATION_JSON, auth, createURI(symphonyRoot, path), null, params);
	}

	/**
	 * Map parameters are added before varargs pairs, so they come first in the query. Unlike the
	 * URI-only doGet above, any failure is logged and returns null instead of throwing.
	 */
	private Response doGet(boolean retry, String mediaType, Auth auth, URI target, MultivaluedMap<String, Object> mapParams, String...params) {

		if(LOGGER.isDebugEnabled()) {
			logRequest(target.toString() + ":" + Arrays.toString(params));
		}

		Response response = null;

		long st = System.currentTimeMillis();
		try {
			URIBuilder builder = new URIBuilder(target);
			buildParamsFromMap(builder, mapParams);
			buildParamsFromArray(builder, params);
			builder.setCharset(Charsets.UTF_8);

			HttpAsyncRequestProducer requestProducer = HttpAsyncMethods.createGet(builder.build());
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			request.addHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));

			// Only the first anonymous-id value in mapParams is copied, so at most one such header
			// is added. Without the entry the map stays empty and setKeyInHeader adds nothing. The
			// same entry has already gone into the query through buildParamsFromMap.
			MultivaluedMap<String, String> map = new MultivaluedHashMap<>();
			if (mapParams != null && mapParams.get(SYMPHONY_ANONYMOUS_ID_HEADER) != null) {
				List<String> anonymousIds = new LinkedList<>();
				anonymousIds.add((String) mapParams.get(SYMPHONY_ANONYMOUS_ID_HEADER).get(0));
				map.put(SYMPHONY_ANONYMOUS_ID_HEADER, anonymousIds);
			}
			setKeyInHeader(request, map, SYMPHONY_ANONYMOUS_ID_HEADER);
			
			setSessionToken(auth, request);

			Future<HttpResponse> future = symphonyClient.execute(host, request, null);
			HttpResponse httpResp = future.get();
			
			// When retry is false, a 401 reply is wrapped and returned like any other status.
			if(retry) {
				httpResp = retryIfNeeded(auth, st, host, request, httpResp);
			}
			
			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute get {}", target);
		}

		return response;
	}

	/**
	 * Both public overloads resolve target against symphonyRoot. This one passes null params, so
	 * neither the encrypted flag nor the anonymous-id header is added.
	 */
	public Response doFileUpload(Auth auth, String target, Path path, String fileName) {
		return doFileUpload(auth, createURI(symphonyRoot, target), path, null);
	}

	public Response doFileUpload(Auth auth, String target, Path path, String fileName, MultivaluedMap<String, String> params) {
		return doFileUpload(auth, createURI(symphonyRoot, target), path, params);
	}

	/**
	 * Any failure, including a missing file, is logged and returns null. From params, only the
	 * first value of the encrypted flag and of the anonymous-id key are used, each as a header.
	 */
	private Response doFileUpload(Auth auth, URI target, Path path, MultivaluedMap<String, String> params) {

		Response response = null;

		long st = System.currentTimeMillis();
		try {
			File upload = path.toFile();
			// A missing file throws before anything is sent, so no request reaches the server.
			if(upload == null || !upload.exists()) {
				throw new IllegalArgumentException("Invalid file path: " + path.toString());
			}

			URIBuilder builder = new URIBuilder(target);
			builder.setCharset(Charsets.UTF_8);

			// ZeroCopyPost's request has the file's length and type but no content, so the file is
			// set as its entity: the file bytes go as the raw request body with a multipart/form-data
			// content type. Only the file bytes are sent; the query map is not applied here.
			ContentType contentType = ContentType.create(MediaType.MULTIPART_FORM_DATA);
			ZeroCopyPost requestProducer = new ZeroCopyPost(builder.build(), upload, contentType);
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			((HttpEntityEnclosingRequest) request).setEntity(new FileEntity(upload, contentType));
			request.addHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));
			// A null params, or a key absent from it, skips that header.
			setKeyInHeader(request, params, PARAM_IS_ENCRYPTED);
			setKeyInHeader(request, params, SYMPHONY_ANONYMOUS_ID_HEADER);
			setSessionToken(auth, request);

			Future<HttpResponse> future = symphonyClient.execute(host, request, null);
			HttpResponse httpResp = future.get();
			// The resend after a 401 reuses this request object with the same file entity.
			httpResp = retryIfNeeded(auth, st, host, request, httpResp);

			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute get {}", target);
		}

		return response;
	}

	/**
	 * Sends an empty JSON body; params go into the query string only.
	 */
	public Response doPost(Auth auth, String path, MultivaluedMap<String, String> params) {
		return doPost(true, auth, createURI(symphonyRoot, path), params);
	}
	
	/**
	 * Same as the method above, but a 401 is returned without re-authenticating.
	 */
	public Response doPostNoRetry(Auth auth, String path, MultivaluedMap<String, String> params) {
		return doPost(false, auth, createURI(symphonyRoot, path), params);
	}

	/**
	 * The body is always the empty string typed application/json; any failure is logged and
	 * returns null.
	 */
	private Response doPost(boolean retry, Auth auth, URI target, MultivaluedMap<String, String> mapParams) {

		if(LOGGER.isDebugEnabled()) {
			logRequest(target.toString() + ": " + mapParams);
		}

		Response response = null;

		long st = System.currentTimeMillis();
		try {
			URIBuilder builder = new URIBuilder(target);
			buildParamsFromMap(builder, mapParams);
			builder.setCharset(Charsets.UTF_8);

			HttpAsyncRequestProducer requestProducer = HttpAsyncMethods.createPost(builder.build(), "", ContentType.APPLICATION_JSON);
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			request.addHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));
			setSessionToken(auth, request);

			Future<HttpResponse> future = symphonyClient.execute(host, request, null);
			HttpResponse httpResp = future.get();
			if(retry) {
				httpResp = retryIfNeeded(auth, st, host, request, httpResp);
			}

			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute get {}", target);
		}

		return response;
	}

	public Response doPost(Auth auth, String path, String payload, MultivaluedMap<String, String> params) {
		return doPost(auth, createURI(symphonyRoot, path), payload, MediaType.APPLICATION_JSON, params, null);
	}

	@Override
	public Response doPost(Auth auth, String path, Object payload) {
		return doPost(auth, createURI(symphonyRoot, path), payload, MediaType.APPLICATION_JSON, null, null);
	}

	public Response doPost(Auth auth, String path, String payload, MultivaluedMap<String, String> params, MultivaluedMap<String, Object> headers) {
		return doPost(auth, createURI(symphonyRoot, path), payload, MediaType.APPLICATION_JSON, params, headers);
	}

	/**
	 * Used by doKeyManagerPost to send a JSON string with no params or headers.
	 */
	private Response doPost(Auth auth, URI target, String payload) {
		return doPost(auth, target, payload, MediaType.APPLICATION_JSON, null, null);
	}

	@Override
	public Response doPostUrlEncodedForm(Auth auth, String path, String payload, MultivaluedMap<String, String> params) {
		return doPost(auth, createURI(symphonyRoot, path), payload, MediaType.APPLICATION_FORM_URLENCODED, params, null);
	}

	@Override
	public Response doPostUrlEncodedForm(Auth auth, String path, String payload) {
		return doPost(auth, createURI(symphonyRoot, path), payload, MediaType.APPLICATION_FORM_URLENCODED, null, null);
	}

	/**
	 * The body comes from getContent, typed with mediaType. Caller headers follow the CSRF header,
	 * then the anonymous-id header from mapParams, then the session cookie. Because mapParams also
	 * fills the query, an anonymous-id entry appears both as a query parameter and as a header. A
	 * 401 always triggers one retry, and any failure returns null.
	 */
	private Response doPost(Auth auth, URI target, Object payload, String mediaType, MultivaluedMap<String, String> mapParams, MultivaluedMap<String, Object> headers) {

		if(LOGGER.isDebugEnabled()) {
			logRequest(target.toString() + ": " + payload);
		}

		Response response = null;

		long st = System.currentTimeMillis();
		try {
			URIBuilder builder = new URIBuilder(target);
			buildParamsFromMap(builder, mapParams);
			builder.setCharset(Charsets.UTF_8);

			HttpAsyncRequestProducer requestProducer = HttpAsyncMethods.createPost(builder.build(), getContent(payload), ContentType.create(mediaType));
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			request.addHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));
			buildHeaders(request, headers);
			setKeyInHeader(request, mapParams, SYMPHONY_ANONYMOUS_ID_HEADER);
			setSessionToken(auth, request);

			Future<HttpResponse> future = symphonyClient.execute(host, request, null);
			HttpResponse httpResp = future.get();
			httpResp = retryIfNeeded(auth, st, host, request, httpResp);

			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute get {}", target);
		}

		return response;
	}

	/**
	 * A serialization error from Jackson propagates to the calling executor's catch, which logs it
	 * and returns null.
	 */
	private String getContent(Object payload) throws Exception {
		if(payload instanceof String) {
			return (String) payload;
		} else {
			return MAPPER.writeValueAsString(payload);
		}
	}

	/**
	 * Only entity.getEntity() is sent, through getContent, and always labeled application/json,
	 * whatever media type the Entity carries. Params fill the query, and caller headers are added
	 * after the session cookie. A 401 triggers one retry, and failures return null.
	 */
	private Response buildPutAndExecute(Auth auth, URI target, Entity<?> entity, MultivaluedMap<String, String> params, MultivaluedMap<String, Object> headers) {

		Response response = null;

		long st = System.currentTimeMillis();
		try {
			URIBuilder builder = new URIBuilder(target);
			builder.setCharset(Charsets.UTF_8);

			buildParamsFromMap(builder, params);

			HttpAsyncRequestProducer requestProducer = HttpAsyncMethods.createPut(builder.build(), getContent(entity.getEntity()), ContentType.APPLICATION_JSON);
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			request.addHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));
			setSessionToken(auth, request);

			buildHeaders(request, headers);
			Future<HttpResponse> future = symphonyClient.execute(host, request, null);

			HttpResponse httpResp = future.get();
			httpResp = retryIfNeeded(auth, st, host, request, httpResp);

			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute get {}", target);
		}

		return response;
	}

	/**
	 * String payloads are wrapped with Entity.json and routed through the private doPut, which
	 * adds debug logging. Empty immutable maps are passed when no params or headers are given, so
	 * the loops add nothing.
	 */
	public Response doPut(Auth auth, String path, String jsonPayLoad) {
		return doPut(auth, createURI(symphonyRoot, path),
				Entity.json(jsonPayLoad),
				ImmutableMultivaluedMap.empty(),
				ImmutableMultivaluedMap.empty());
	}

	public Response doPut(Auth auth, String path, String jsonPayLoad, MultivaluedMap<String, String> params) {
		return doPut(auth, createURI(symphonyRoot, path),
				Entity.json(jsonPayLoad),
				params,
				ImmutableMultivaluedMap.empty());
	}

	public Response doPut(Auth auth, String path, String jsonPayLoad, MultivaluedMap<String, String> params, MultivaluedMap<String, Object> headers) {
		return doPut(auth, createURI(symphonyRoot, path),
				Entity.json(jsonPayLoad),
				params,
				headers);
	}

	/**
	 * The Entity overloads call buildPutAndExecute directly, so they skip the private doPut's
	 * debug logging.
	 */
	public Response doPut(Auth auth, String path, Entity<?> entity) {
		return buildPutAndExecute(auth, createURI(symphonyRoot, path), entity, ImmutableMultivaluedMap.empty(), ImmutableMultivaluedMap.empty());
	}

	public Response doPut(Auth auth, String path, Entity<?> entity, MultivaluedMap<String, String> params) {
		return buildPutAndExecute(auth, createURI(symphonyRoot, path), entity, params, ImmutableMultivaluedMap.empty());
	}

	public Response doPut(Auth auth, String path, Entity<?> entity, MultivaluedMap<String, String> params, MultivaluedMap<String, Object> headers) {
		return buildPutAndExecute(auth, createURI(symphonyRoot, path), entity, params, headers);
	}
	
	/**
	 * Logs the entity's toString at debug level, then delegates.
	 */
	private Response doPut(Auth auth, URI target, Entity<?> entity, MultivaluedMap<String, String> params, MultivaluedMap<String, Object> headers) {
		if(LOGGER.isDebugEnabled()) {
			logRequest(target.toString() + ": " + entity.toString());
		}

		return buildPutAndExecute(auth, target, entity, params, headers);
	}

	/**
	 * Passes no params, so the varargs array is empty and only the path's own query, if any, is
	 * sent.
	 */
	public Response doOptions(Auth auth, String path) {
		return doOptions(auth, createURI(symphonyRoot, path));
	}
	
	private Response doOptions(Auth auth, URI target, String...params) {

		if(LOGGER.isDebugEnabled()) {
			logRequest(target.toString() + ":" + Arrays.toString(params));
		}

		Response response = null;

		long st = System.currentTimeMillis();
		try {
			URIBuilder builder = new URIBuilder(target);
			buildParamsFromArray(builder, params);
			builder.setCharset(Charsets.UTF_8);

			HttpAsyncRequestProducer requestProducer = HttpAsyncMethods.createOptions(builder.build());
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			request.addHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));
			setSessionToken(auth, request);

			// The four-argument execute is used here, with null for both the context and the
			// callback.
			Future<HttpResponse> future = symphonyClient.execute(host, request, null, null);
			HttpResponse httpResp = future.get();
			httpResp = retryIfNeeded(auth, st, host, request, httpResp);

			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute options {}", target);
		}

		return response;
	}

	/**
	 * Passes no params; the request carries only CSRF and session headers and retries once on 401.
	 */
	public Response doDelete(Auth auth, String path) {
		return doDelete(auth, createURI(symphonyRoot, path));
	}

	private Response doDelete(Auth auth, URI target, String...params) {

		if(LOGGER.isDebugEnabled()) {
			logRequest(target.toString() + ":" + Arrays.toString(params));
		}

		Response response = null;

		long st = System.currentTimeMillis();
		try {
			URIBuilder builder = new URIBuilder(target);
			buildParamsFromArray(builder, params);
			builder.setCharset(Charsets.UTF_8);

			HttpAsyncRequestProducer requestProducer = HttpAsyncMethods.createDelete(builder.build());
			HttpHost host = requestProducer.getTarget();
			HttpRequest request = requestProducer.generateRequest();
			request.addHeader(auth.getCsrfTokenName(), (auth.getCsrfToken() != null) ? auth.getCsrfToken() : ("" + st));
			setSessionToken(auth, request);

			Future<HttpResponse> future = symphonyClient.execute(host, request, null, null);
			HttpResponse httpResp = future.get();
			httpResp = retryIfNeeded(auth, st, host, request, httpResp);

			response = new ApacheJerseyResponseWrapper(httpResp);
			long end = System.currentTimeMillis();
			logResponse(response, end - st);
		} catch (Exception e) {
			LOGGER.error("Failed to execute get {}", target);
		}

		return response;
	}

	@Override
	public int getMessageOnTheWireVersion(final AuthProvider auth) throws IOException {
		return getRelayVersion(auth) + RELAY_VERSION_TO_ON_THE_WIRE_CIPHERTEXT_VERSION_OFFSET;
	}

	@Override
	public String getPrivateRSA(AuthProvider auth) throws IOException {
		// Uses the IOException-throwing doGet, so a failed exchange throws instead of leaving
		// response null.
		Response response = doGet(auth.getKeyManagerAuth(), createURI(symphonyKeyManager, "/keys/me"));
		try {
			// Any status other than 200 throws IllegalArgumentException. The finally closes the
			// response on both paths. On success, the privateKey field is read from the JSON body.
			if (response.getStatus()==HttpStatus.SC_OK) {
				String respStr = response.readEntity(String.class);
				return getStringFromJsonObj(respStr, "privateKey", new ObjectMapper());
			} else {
				throw new IllegalArgumentException("Could not get my identity key");
			}
		} finally {
			response.close();
		}
	}

	@Override
	public Response doKeyManagerGet(Auth keyManagerAuth, String path, String... params) {
		return doGet(true, MediaType.APPLICATION_JSON, keyManagerAuth, createURI(symphonyKeyManager, path), null, params);
	}
	  
	@Override
	public Response doKeyManagerGetNoRetry(Auth keyManagerAuth, String path, String... params) {
		// A 401 is returned as is, with no re-authentication.
		return doGet(false, MediaType.APPLICATION_JSON, keyManagerAuth, createURI(symphonyKeyManager, path), null, params);
	}

	@Override
	public Response doKeyManagerPost(Auth keyManagerAuth, String path, String payload) {
		// Goes through the full doPost with a JSON body and no params or headers, so a 401 always
		// triggers one retry.
		return doPost(keyManagerAuth, createURI(symphonyKeyManager, path), payload);
	}
	
	@Override
	public void close() {
		// An IOException from closing the client is logged, not thrown, so callers of close need
		// no handling.
		LOGGER.info("Closing {} ...", getClass().getSimpleName());
		try {
			symphonyClient.close();
			LOGGER.info("Closed {}!", getClass().getSimpleName());
		} catch (IOException ioe) {
			LOGGER.error("Error occurred while trying to close {} ", getClass().getSimpleName(), ioe);
		}
	}
	
	@Override
	public void setReadTimeout(int readTimeout) {
		clientConfig.setReadTimeout(readTimeout);
	}
	
	/**
	 * Adds a header carrying only the first value for key, and returns quietly when params or that
	 * key's list is null. An empty list throws IndexOutOfBoundsException, which the calling
	 * executor catches and turns into a null response.
	 */
	private void setKeyInHeader(final HttpRequest request, final MultivaluedMap<String, String> params, final String key) {
		if (params == null || params.get(key) == null) {
			return;
		}
		request.addHeader(key, params.get(key).get(0));
	}
}
