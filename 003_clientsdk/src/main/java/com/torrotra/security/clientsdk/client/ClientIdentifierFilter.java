/*
 * Request filter that stamps each outgoing request with a version header, a client id header and a
 * User-Agent built from the two values given at construction.
 */
package com.torrotra.security.clientsdk.client;

import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.core.HttpHeaders;

/**
 * Adds the client version and client id headers to every outgoing request.
 */
public class ClientIdentifierFilter implements ClientRequestFilter {

    private static final String VERSION_HEADER = "x-symphony-version";
    private static final String CLIENT_ID_HEADER = "x-symphony-clientId";

    private final String version;
    private final String clientId;

    public void filter(ClientRequestContext requestContext) {
        requestContext.getHeaders().putSingle(VERSION_HEADER, this.version);
        requestContext.getHeaders().putSingle(CLIENT_ID_HEADER, this.clientId);
        // putSingle replaces any value already set, so each request carries exactly one of each
        // header; with version 2.1 and clientId app the User-Agent becomes app/2.1.
        requestContext.getHeaders().putSingle(HttpHeaders.USER_AGENT, this.clientId + "/" + this.version);
    }
    
    public ClientIdentifierFilter(String version, String clientId) {
        this.version = version;
        this.clientId = clientId;
    }

}
