/*
 * Holds timeouts, pool sizes and service URLs, and turns the numeric settings into Jersey
 * ClientConfig objects that run on an Apache HttpClient 5 pooled connector. The two builders
 * differ only in which system properties supply the proxy: "proxy.*" for the main client and
 * "proxy.km.*" for the key-manager client. Values are read at build time, so setters must be
 * called before building. Only buildSymphonyClientConfig keeps its result for getClientConfig; the
 * key-manager config is only returned.
 */
package com.torrotra.security.clientsdk.client;

import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.core5.http.io.SocketConfig;
import org.glassfish.jersey.apache5.connector.Apache5ClientProperties;
import org.glassfish.jersey.apache5.connector.Apache5ConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymphonyClientConfig {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(SymphonyClientConfig.class);
            
    //The following are default values.
    public static final int DEFAULT_READ_TIMEOUT = 30000;
    /**
     * Timeouts are in milliseconds, as fillOutDefaultConfigs passes them with
     * TimeUnit.MILLISECONDS.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT = 30000;
    public static final int DEFAULT_CONNECT_TIMEOUT = 50000;
    public static final int DEFAULT_POOLING_MAX_TOTAL = 300;
    /**
     * With these defaults a single route can hold at most 150 of the 300 pooled connections, so
     * two routes can fill the pool.
     */
    public static final int DEFAULT_MAX_PER_ROUTE = 150;
    
    /**
     * Fields start at the defaults, so a build works without calling any setter.
     */
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    private int connectionTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int poolingMaxTotal = DEFAULT_POOLING_MAX_TOTAL;
    private int maxPerRoute = DEFAULT_MAX_PER_ROUTE;
    /**
     * Set only by buildSymphonyClientConfig; null until it has been called.
     */
    private ClientConfig clientConfig;

    private String acountName;
    private String loginUrl;
    private String keymanagerUrl;
    private String symphonyUrl;

    /**
     * @return A {@code ClientConfig} configured with the currently set values
     */
    public ClientConfig buildSymphonyClientConfig() {
        // Each call replaces the stored config; configs returned by earlier calls stay separate
        // objects.
        clientConfig = new ClientConfig();
        // A proxy is configured only when this property is set; the username and password are
        // optional.
        String proxyUri = System.getProperty("proxy.uri");
        if (proxyUri != null) {
            LOGGER.info("Symphony proxy.uri is set: {}", proxyUri);
            String proxyAuthUsername = System.getProperty("proxy.username");
            String proxyAuthPassword = System.getProperty("proxy.password");
            configureProxy(clientConfig, proxyUri, proxyAuthUsername, proxyAuthPassword);
        }
        fillOutDefaultConfigs(clientConfig);
        return clientConfig;
    }
    
    protected ClientConfig getClientConfig() {
        return clientConfig;
    }
    
    /**
     * @return A {@code ClientConfig} configured with the currently set values
     */
    public ClientConfig buildKMClientConfig() {
        // Kept in a local variable only, unlike the main build, so getClientConfig never returns
        // it.
        ClientConfig kmClientConfig = new ClientConfig();
        String proxyUri = System.getProperty("proxy.km.uri");
        if (proxyUri != null) {
            LOGGER.info("KM proxy.km.uri is set: {}", proxyUri);
            String proxyAuthUsername = System.getProperty("proxy.km.username");
            String proxyAuthPassword = System.getProperty("proxy.km.password");
            configureProxy(kmClientConfig, proxyUri, proxyAuthUsername, proxyAuthPassword);
        }
        fillOutDefaultConfigs(kmClientConfig);
        return kmClientConfig;
    }

    /**
     * Sets the proxy uri and, when both username and password are given, the proxy credentials.
     *
     * @param proxyUri proxy uri in format "http://<host>:<port>"
     */
    private void configureProxy(ClientConfig config, String proxyUri, String proxyAuthUsername, String proxyAuthPassword) {
        if (proxyUri != null) {
            config.property(ClientProperties.PROXY_URI, proxyUri);

            // Is authentication required by proxy?
            if (proxyAuthUsername != null && proxyAuthPassword != null) {
                // Credentials are applied only as a pair; if only one is given, a warning is
                // logged and the proxy is used without authentication.
                config.property(ClientProperties.PROXY_USERNAME, proxyAuthUsername);
                config.property(ClientProperties.PROXY_PASSWORD, proxyAuthPassword);
                // The username is logged, never the password.
                LOGGER.info("Proxy authentication username (\"{}\") and password are set.", proxyAuthUsername);
            } else if (proxyAuthPassword != null){
                LOGGER.warn("Proxy authentication password is provided but no proxy username is provided. Proxy authentication is disabled.");
            } else if (proxyAuthUsername != null){
                LOGGER.warn("Proxy authentication username (\"{}\") is provided but no proxy password is provided. Proxy authentication is disabled.", proxyAuthUsername);
            }
        }
    }

    private void fillOutDefaultConfigs( ClientConfig configs ) {
        // A null config is ignored silently, with no error.
        if ( configs == null ) {
            return;
        }
        
        // Connect and socket timeouts are applied per connection by the pool, in addition to the
        // Jersey properties below.
        ConnectionConfig connConfig = ConnectionConfig.custom()
                .setConnectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .setSocketTimeout(socketTimeout, TimeUnit.MILLISECONDS) 
                .build();
        
        // Jersey's read timeout comes from readTimeout, separate from socketTimeout used at pool
        // level; with the defaults both are 30000 ms.
        configs.property( ClientProperties.READ_TIMEOUT, readTimeout);
        
        configs.property( ClientProperties.CONNECT_TIMEOUT, connectionTimeout);
        
        // BUFFERED makes Jersey serialize the whole entity in memory, so a Content-Length is sent
        // instead of chunked encoding.
        configs.property( ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);
        
        // A new manager per build means the main and key-manager configs never share a connection
        // pool.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();        
        connectionManager.setMaxTotal( poolingMaxTotal);
        connectionManager.setDefaultMaxPerRoute( maxPerRoute);
        connectionManager.setDefaultConnectionConfig( connConfig);
        connectionManager.setDefaultSocketConfig( SocketConfig.custom().setSoTimeout(socketTimeout, TimeUnit.MILLISECONDS).build());
        
        // The Apache connector set below picks up this manager through the property.
        configs.property( Apache5ClientProperties.CONNECTION_MANAGER, connectionManager);
        
        Apache5ConnectorProvider provider = new Apache5ConnectorProvider();
        configs.connectorProvider( provider);
        
        // Registers multipart support and Jackson JSON mapping for request and response entities.
        configs.register(MultiPartFeature.class);
        configs.register( JacksonFeature.class);
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getPoolingMaxTotal() {
        return poolingMaxTotal;
    }

    public int getMaxPerRoute() {
        return maxPerRoute;
    }

    public String getAcountName() {
        return acountName;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getKeymanagerUrl() {
        return keymanagerUrl;
    }

    public String getSymphonyUrl() {
        return symphonyUrl;
    }

    /**
     * Setters affect only configs built after the call.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setPoolingMaxTotal(int poolingMaxTotal) {
        this.poolingMaxTotal = poolingMaxTotal;
    }

    public void setMaxPerRoute(int maxPerRoute) {
        this.maxPerRoute = maxPerRoute;
    }

    public void setAcountName(String acountName) {
        this.acountName = acountName;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setKeymanagerUrl(String keymanagerUrl) {
        this.keymanagerUrl = keymanagerUrl;
    }

    public void setSymphonyUrl(String symphonyUrl) {
        this.symphonyUrl = symphonyUrl;
    }
}
