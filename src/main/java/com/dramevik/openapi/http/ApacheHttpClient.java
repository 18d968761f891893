/*
 * Sends the library's HttpRequest over one process-wide Apache HttpClient and copies status,
 * reason phrase and body back into an HttpResponse. init must run first: it builds the pool and
 * timeouts from HttpClientConfig and stores the client in the volatile field that syncInvoke and
 * close use. Non-2xx answers are returned here as ordinary responses, not thrown.
 */
package com.dramevik.openapi.http;

import com.dramevik.openapi.exceptions.FeClientException;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * IHttpClient on a pooled Apache HttpClient, shared by every caller.
 */
public class ApacheHttpClient extends IHttpClient {

    /**
     * The single instance. The private constructor keeps every caller on this one pool.
     */
    private static final ApacheHttpClient INSTANCE = new ApacheHttpClient();

    /**
     * Null until init runs, so calling syncInvoke or close before init fails. It is volatile so
     * that a client swapped in by init is seen by threads already calling syncInvoke.
     */
    private volatile CloseableHttpClient httpClient;

    private ApacheHttpClient() {
    }

    public static ApacheHttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new pool from the config; it replaces the one built by an earlier call.
     */
    @Override
    protected void init(HttpClientConfig clientConfig) throws FeClientException {
        this.clientConfig = clientConfig;
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        // MaxRequests caps connections to all hosts together, and MaxRequestsPerHost caps those to
        // any one host.
        connectionManager.setMaxTotal(clientConfig.getMaxRequests());
        connectionManager.setDefaultMaxPerRoute(clientConfig.getMaxRequestsPerHost());
        RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(clientConfig.getConnectionTimeoutMillis())
            .setSocketTimeout(clientConfig.getReadTimeoutMillis()).build();
        long keepAlive = clientConfig.getKeepAliveDurationMillis();
        // Idle connections are kept for the configured duration whatever Keep-Alive the server
        // sends, because the strategy returns the same value for every response.
        this.httpClient = HttpClients.custom().setConnectionManager(connectionManager)
            .setDefaultRequestConfig(requestConfig).setKeepAliveStrategy((response, context) -> keepAlive).build();
    }

    @Override
    public HttpResponse syncInvoke(HttpRequest httpRequest) throws IOException, FeClientException {
        // The enum constant's name is used as the HTTP method string.
        RequestBuilder builder = RequestBuilder.create(httpRequest.getSysMethod().name()).setUri(
            httpRequest.getSysUrl());
        for (Map.Entry<String, String> header : httpRequest.getHeaders().entrySet()) {
            builder.setHeader(header.getKey(), header.getValue());
        }
        // Null content means no entity is set, so the request goes out without a body.
        if (httpRequest.getHttpContent() != null) {
            ContentType contentType = ContentType.create(httpRequest.getHttpContentType().getContentType(),
                httpRequest.getEncoding());
            builder.setEntity(new ByteArrayEntity(httpRequest.getHttpContent(), contentType));
        }

        // try-with-resources closes the response once the body has been read in full, which
        // returns the connection to the pool. The body cannot be read after this block.
        try (CloseableHttpResponse response = httpClient.execute(builder.build())) {
            HttpResponse httpResponse = new HttpResponse();
            httpResponse.setStatus(response.getStatusLine().getStatusCode());
            httpResponse.setReasonPhrase(response.getStatusLine().getReasonPhrase());
            HttpEntity entity = response.getEntity();
            // A missing entity becomes an empty array, so callers never get null content. Encoding
            // and format stay null because the response's Content-Type is not copied.
            httpResponse.setHttpContent(entity == null ? new byte[0] : EntityUtils.toByteArray(entity), null, null);
            return httpResponse;
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the pool shared by every caller. syncInvoke then fails until init builds a new
        // client.
        httpClient.close();
    }
}
