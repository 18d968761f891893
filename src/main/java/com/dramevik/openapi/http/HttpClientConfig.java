/*
 * Holds HTTP client settings in milliseconds and request counts, with defaults: a 5000 ms
 * connection timeout, 60000 ms read and write timeouts, 128 requests in total and per host, and a
 * 5000 ms keep-alive. Only the three timeouts have setters, so the request limits and keep-alive
 * always keep their defaults.
 */
package com.dramevik.openapi.http;

public class HttpClientConfig {

    public static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 60 * 1000;

    /**
     * The write timeout reuses the read default, 60 * 1000 = 60000 ms.
     */
    private int writeTimeoutMillis = DEFAULT_READ_TIMEOUT;

    private int readTimeoutMillis = DEFAULT_READ_TIMEOUT;

    private int connectionTimeoutMillis = DEFAULT_CONNECTION_TIMEOUT;

    private int maxRequests = 128;
    private int maxRequestsPerHost = 128;
    /**
     * Keep-alive reuses the connection-timeout default, giving 5 * 1000 = 5000 ms.
     */
    private long keepAliveDurationMillis = DEFAULT_CONNECTION_TIMEOUT;

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public int getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public void setReadTimeoutMillis(int readTimeoutMillis) {
        this.readTimeoutMillis = readTimeoutMillis;
    }

    public void setConnectionTimeoutMillis(int connectionTimeoutMillis) {
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public int getWriteTimeoutMillis() {
        return writeTimeoutMillis;
    }

    public void setWriteTimeoutMillis(int writeTimeoutMillis) {
        this.writeTimeoutMillis = writeTimeoutMillis;
    }

    public int getMaxRequests() {
        return maxRequests;
    }

    public int getMaxRequestsPerHost() {
        return maxRequestsPerHost;
    }

    public long getKeepAliveDurationMillis() {
        return keepAliveDurationMillis;
    }
}
