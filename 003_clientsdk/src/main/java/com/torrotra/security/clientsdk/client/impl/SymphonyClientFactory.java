/*
 * Builds the SymphonyClient implementation named by the system property symphony.client.type:
 * apache-async logs a warning and builds the Apache async client, while jersey-sync, an unset
 * property or any other value builds the Jersey client.
 */
package com.torrotra.security.clientsdk.client.impl;

import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.clientsdk.client.SymphonyClientConfig;

import jakarta.ws.rs.client.ClientRequestFilter;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymphonyClientFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(com.torrotra.security.clientsdk.client.impl.SymphonyClientFactory.class);


  /**
   * The property is read on every call; any exception while constructing the client is logged and
   * null is returned, so callers must check for null.
   */
  public com.torrotra.security.clientsdk.client.SymphonyClient getClient(ClientRequestFilter[] filters,com.torrotra.security.clientsdk.client.SymphonyClientConfig config) {
    try {
      String clientType = System.getProperty("symphony.client.type", "jersey-sync");
      // print warning message if the deprecated apache-async client is configured to be used
      switch(clientType){
        case "apache-async":
         LOGGER.warn("The 'apache-async' client is deprecated an will be removed in future releases.");
          return new SymphonyClientApacheAsync(filters, config);
        case "jersey-sync":
        default:
          return new SymphonyClientJersey(filters, config);
      }
    } catch (Exception e) {
      LOGGER.error("Could not create SymphonyClient", e);
      return null;
    }
  }

  /**
   * Wraps the single filter in a one-element array and delegates to the array overload.
   */
  public com.torrotra.security.clientsdk.client.SymphonyClient getClient(jakarta.ws.rs.client.ClientRequestFilter filter,com.torrotra.security.clientsdk.client.SymphonyClientConfig config) {
    return getClient(ArrayUtils.toArray(filter),config);
  }
}
