/*
 * Adapts an Apache HttpClient response to the JAX-RS Response type, so callers can read status,
 * headers, cookies and the body through that API. Status values are read from the status line on
 * each call and the media type is parsed once in the constructor, while the header map and cookie
 * map are built on first use and then reused; these lazily filled fields are written without
 * locking. Bodies are read straight from the entity's content stream: byte arrays and strings
 * directly, any other type through one shared Jackson mapper. Many Response methods that have no
 * backing here throw NotImplementedException.
 */
package com.torrotra.security.clientsdk.client.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.core.EntityTag;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.Link;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.impl.cookie.NetscapeDraftHeaderParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

@Deprecated
@NotThreadSafe
class ApacheJerseyResponseWrapper extends Response {

    private MediaType mediaType;
    private final HttpResponse response;
    private Map<String, NewCookie> cookies = null;
    /**
     * Never reassigned, so getAllowedMethods always returns an empty set.
     */
    private Set<String> allowedMethods = Collections.emptySet();
    private MultivaluedMap<String, String> headers = null;
    private final StatusType statusType;
    /**
     * One mapper shared by all instances, used only to bind response bodies in getEntity.
     */
    private static ObjectMapper MAPPER = new ObjectMapper();

    ApacheJerseyResponseWrapper(HttpResponse response) {
        this.response = response;
        // The status line is read again on each call rather than copied; getFamily maps the code
        // to its class, for example 404 gives CLIENT_ERROR.
        this.statusType = new Response.StatusType() {
            @Override
            public int getStatusCode() {
                return response.getStatusLine().getStatusCode();
            }

            @Override
            public Response.Status.Family getFamily() {
                return Response.Status.Family.familyOf(this.getStatusCode());
            }

            @Override
            public String getReasonPhrase() {
                return response.getStatusLine().getReasonPhrase();
            }
        };
        // Parsed eagerly; a response without an entity or without a Content-Type header has no
        // media type.
        this.mediaType = response.getEntity() == null || response.getEntity().getContentType() == null ? null
                : MediaType.valueOf(response.getEntity().getContentType().getValue());
    }

    /**
     * Each header is added under its name as received, so a repeated header keeps all its values
     * in arrival order, and names keep the server's case, which the map compares exactly.
     */
    private void initHeaders() {
        headers = new MultivaluedHashMap<>();
        Header[] hh = response.getAllHeaders();
        if (hh.length > 0) {
            for (Header h : hh) {
                headers.add(h.getName(), h.getValue());
            }
        }
    }

    /**
     * Returns null when the cookie header has no attribute of that name.
     */
    private static String parameterValue(HeaderElement helem, String name) {
        NameValuePair parameter = helem.getParameterByName(name);
        return parameter != null ? parameter.getValue() : null;
    }

    private void initCookies() {
        // Each Set-Cookie header holds one cookie, split at semicolons only, so an Expires date
        // keeps its comma. Each becomes an entry keyed by name, and a later cookie with the same
        // name replaces an earlier one.
        Header[] cookie = response.getHeaders("Set-Cookie");
        if (cookie != null && cookie.length > 0) {
            cookies = new HashMap<String, NewCookie>();
            for (int h = 0; h < cookie.length; h++) {
                CharArrayBuffer buffer = new CharArrayBuffer(cookie[h].getValue().length());
                buffer.append(cookie[h].getValue());
                HeaderElement helem = NetscapeDraftHeaderParser.DEFAULT.parseHeader(buffer, new ParserCursor(0, buffer.length()));
                // Only name, value, Path, Domain and the Secure and HttpOnly flags are taken, the
                // flags counting as set when merely present; max age -1 means no age was given, so
                // Max-Age and Expires from the header are not carried over.
                NewCookie newCookie = new NewCookie(
                        helem.getName(), //cookie name
                        helem.getValue(), // cookie value
                        parameterValue(helem, "Path"), //cookie path
                        parameterValue(helem, "Domain"), //cookie domain
                        null, //comment
                        -1, //cookie max age
                        helem.getParameterByName("Secure") != null, //is secure
                        helem.getParameterByName("HttpOnly") != null); //is httponly
                cookies.put(helem.getName(), newCookie);

            }
        } else {
            // An empty map records that parsing is done, so later getCookies calls do not parse
            // again.
            cookies = Collections.emptyMap();
        }

    }

    /**
     * Same value as getStatusInfo().getStatusCode(), read from the status line on each call.
     */
    public int getStatus() {
        return response.getStatusLine().getStatusCode();
    }

    public StatusType getStatusInfo() {
        return statusType;
    }

    /**
     * Returns the raw content stream, not a converted value; an IOException is rethrown unchecked.
     */
    public Object getEntity() {
        try {
            return response.getEntity().getContent();
        } catch (IOException ioe) {
            throw new RuntimeException("Could not read entity from response");
        }
    }

    public <T> T readEntity(Class<T> t) {
        try {
            return getEntity(t);
        } catch(IOException io){
            throw new RuntimeException("Could not read entity from response");
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T getEntity(Class<T> t) throws IOException {
        // Chooses the reader by the exact requested class: byte[] reads the stream to its end,
        // String decodes with EntityUtils using the entity's declared charset, and any other class
        // is bound from JSON by the shared mapper, so a Foo.class request parses the body as a
        // Foo.
        if(t.equals(byte[].class)){
            return (T)readFully(response.getEntity().getContent());
        } else if (t.equals(String.class)){
            return (T)EntityUtils.toString(response.getEntity());
        }
        return (T)MAPPER.readerFor(t).readValue(response.getEntity().getContent());

    }

    /**
     * Copies in 1024-byte chunks until read returns -1, so an empty stream gives an empty array;
     * the stream is not closed here.
     */
    private static byte[] readFully(InputStream inputStream)  throws IOException{
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        return outputStream.toByteArray();
    }


    /**
     * Only the raw class is used, so a GenericType for List<Foo> is read as a plain List that
     * Jackson fills with its default element types rather than Foo.
     */
    @SuppressWarnings("unchecked")
    public <T> T readEntity(GenericType<T> tGenericType) {
        //TODO support ugly generic stuff
        try {
            return (T) getEntity(tGenericType.getRawType());
        } catch(IOException io){
            throw new RuntimeException("Could not read entity from response");
        }
    }

    /**
     * The annotations are ignored, so this behaves as readEntity(Class).
     */
    public <T> T readEntity(Class<T> tClass, Annotation[] annotations) {
        //TODO support annotations
        try {
            return getEntity(tClass);
        } catch(IOException io){
            throw new RuntimeException("Could not read entity from response");
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T readEntity(GenericType<T> tGenericType, Annotation[] annotations) {
        //TODO support type arguments and annotations
        try {
            return (T) getEntity(tGenericType.getRawType());
        } catch (IOException io) {
            throw new RuntimeException("Could not read entity from response");
        }
    }

    public boolean hasEntity() {
        return response.getEntity() != null;
    }

    /**
     * Returns false, telling callers that no buffering took place.
     */
    public boolean bufferEntity() {
        //TODO implement entity buffering
        return false;
    }

    public void close() {
        // Reads the entity to its end and closes its stream, so the connection goes back to the pool.
        EntityUtils.consumeQuietly(response.getEntity());
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public Locale getLanguage() {
        return response.getLocale();
    }

    /**
     * The long content length is cast to int, so an unknown length, which HttpClient reports as a
     * negative value, stays negative, and lengths above Integer.MAX_VALUE do not fit.
     */
    public int getLength() {
        return (int)response.getEntity().getContentLength();
    }

    public Set<String> getAllowedMethods() {
        return allowedMethods;
    }

    /**
     * Cookies are parsed on the first call and the same map is returned afterwards.
     */
    public Map<String, NewCookie> getCookies() {
        if(cookies == null){
            initCookies();
        }
        return cookies;
    }

    public EntityTag getEntityTag() {
        throw new NotImplementedException("Please implement me if you need me");
    }

    public Date getDate() {
        throw new NotImplementedException("Please implement me if you need me");
    }

    public Date getLastModified() {
        throw new NotImplementedException("Please implement me if you need me");
    }

    /**
     * Builds the header map on first use; with no Location header getFirst gives null and the URI
     * constructor throws NullPointerException, while a malformed value is rethrown as a
     * RuntimeException.
     */
    public URI getLocation() {
        try {
            if(headers == null){
                initHeaders();
            }
            return new URI(headers.getFirst("Location"));
        }catch(URISyntaxException e){
            throw new RuntimeException("Could not fetch redirect URI");
        }
    }

    public Set<Link> getLinks() {
        throw new NotImplementedException("Please implement me if you need me");
    }

    public boolean hasLink(String relation) {
        throw new NotImplementedException("Please implement me if you need me");
    }

    public Link getLink(String relation) {
        throw new NotImplementedException("Please implement me if you need me");
    }

    public Link.Builder getLinkBuilder(String relation) {
        throw new NotImplementedException("Please implement me if you need me");
    }

    public MultivaluedMap<String, Object> getMetadata() {
        throw new NotImplementedException("Please implement me if you need me");
    }

    public MultivaluedMap<String, String> getStringHeaders() {
        throw new NotImplementedException("Please implement me if you need me");
    }

    /**
     * Returns null when the header is absent; the name must match the received case exactly.
     */
    public String getHeaderString(String name) {
        if(headers == null){
            initHeaders();
        }
        //Only first value of the header is used
        return headers.getFirst(name);
    }

    /**
     * Delegates to the wrapped response's own text.
     */
    public String toString(){
        return response.toString();
    }



}
