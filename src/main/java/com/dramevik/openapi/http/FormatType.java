/*
 * Content types the client can send. Each constant's MIME string becomes the entity's content type
 * in ApacheHttpClient.
 */
package com.dramevik.openapi.http;

public enum FormatType {

    JSON("application/json");

    private final String contentType;

    FormatType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
