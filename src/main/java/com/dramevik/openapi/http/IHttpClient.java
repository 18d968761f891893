/*
 * Abstract base for synchronous HTTP clients: subclasses set themselves up from an
 * HttpClientConfig in init, send one request and return its response in syncInvoke, and supply
 * close.
 */
package com.dramevik.openapi.http;

import com.dramevik.openapi.exceptions.FeClientException;

import java.io.Closeable;
import java.io.IOException;

/**
 * Simple sync HTTP client.
 */
public abstract class IHttpClient implements Closeable {

    protected HttpClientConfig clientConfig;

    public IHttpClient(HttpClientConfig clientConfig) throws FeClientException {
        this.clientConfig = clientConfig;
        // init runs here before subclass field initializers, so an override cannot rely on
        // subclass fields.
        init(clientConfig);
    }

    public IHttpClient() {
    }

    protected abstract void init(HttpClientConfig clientConfig) throws FeClientException;

    public abstract HttpResponse syncInvoke(HttpRequest httpRequest) throws IOException, FeClientException;


}
