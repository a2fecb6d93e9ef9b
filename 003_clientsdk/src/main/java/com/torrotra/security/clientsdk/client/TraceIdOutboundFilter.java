package com.torrotra.security.clientsdk.client;

import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Jersey filter for outbound messages.
 */
@Provider
public class TraceIdOutboundFilter implements ClientRequestFilter {
	
	private static final Logger LOG = LoggerFactory.getLogger(TraceIdOutboundFilter.class);
    /**
     * Name of the header to store the trace ID.
     */
	final String headerName;
	private final static String TRACE_ID = "X-Trace-Id";
    
	/**
	 * Default constructor
	 */
	public TraceIdOutboundFilter() {
		this.headerName = TRACE_ID;
	}

	/**
     * Sets up the outbound message trace ID.
     * The trace ID is read from the MDC and, if present, added as a header to the outbound message.
     * @param requestContext  Outgoing message's request context.
     */
	@Override
	public void filter(ClientRequestContext requestContext) {
		// MDC is per thread, so the trace ID must have been put under the key "X-Trace-Id" on the
		// thread that sends the request.
		String traceId = MDC.get(headerName);
		LOG.debug("Adding trace ID [{}] to outbound message", traceId);
		// A null or empty trace ID adds no header.
		if (StringUtils.isNotEmpty(traceId)) {
			requestContext.getHeaders().add(headerName, traceId);
		}
	}        

}
