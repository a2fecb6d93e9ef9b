/*
 * Tests the apache-async response wrapper on hand-built Apache responses. A 204 with no entity
 * must give no media type and still parse its Set-Cookie header, and closing a wrapper whose
 * response has a body must close the body's stream.
 */
package com.torrotra.security.clientsdk.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.ws.rs.core.NewCookie;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;

/**
 * The apache-async client's response wrapper on replies the stand-in does not send: one without a
 * body, a cookie with an Expires date, and closing a response that has a body.
 */
class ApacheJerseyResponseWrapperTest {

    @Test
    void bodilessReplyCookieWithExpiresAndClose() {
        BasicHttpResponse noBody = new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content");
        // The cookie has an Expires date, HttpOnly and a path; only name, value, path and the
        // HttpOnly flag are checked.
        noBody.addHeader("Set-Cookie", "skey=abc; Expires=Wed, 21 Oct 2026 07:28:00 GMT; Path=/; HttpOnly");
        ApacheJerseyResponseWrapper wrapper = new ApacheJerseyResponseWrapper(noBody);
        // With no entity there is no content type, so the media type is null and nothing throws.
        assertNull(wrapper.getMediaType());
        assertEquals(Set.of("skey"), wrapper.getCookies().keySet());
        NewCookie cookie = wrapper.getCookies().get("skey");
        // Value, path and HttpOnly are compared as one list, so a failure shows all three.
        assertEquals(List.of("abc", "/", true), List.of(cookie.getValue(), cookie.getPath(), cookie.isHttpOnly()));

        AtomicBoolean closed = new AtomicBoolean();
        BasicHttpResponse withBody = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // The stream marks when it is closed, so the test can see that closing the wrapper reaches
        // the entity's stream.
        withBody.setEntity(new InputStreamEntity(new ByteArrayInputStream(new byte[] {1}) {
            @Override
            public void close() {
                closed.set(true);
            }
        }, ContentType.APPLICATION_JSON));
        new ApacheJerseyResponseWrapper(withBody).close();
        assertTrue(closed.get());
    }
}
