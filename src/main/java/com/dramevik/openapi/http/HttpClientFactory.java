/*
 * Gets the client from ApacheHttpClient.getInstance(), calls init on it with the given settings,
 * and returns it.
 */
package com.dramevik.openapi.http;

public class HttpClientFactory {

    public static IHttpClient buildClient(HttpClientConfig httpClientConfig) {
        IHttpClient apacheHttpClient = ApacheHttpClient.getInstance();
        apacheHttpClient.init(httpClientConfig);
        return apacheHttpClient;
    }
}
