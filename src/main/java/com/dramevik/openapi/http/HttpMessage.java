/*
 * Holds what a request and a response share: URL, method, headers, and the body with its charset
 * and format. The fields are plain mutable state with no checks. ApacheHttpClient reads a
 * request's fields and fills a response's.
 */
package com.dramevik.openapi.http;

import java.util.HashMap;
import java.util.Map;

/**
 * What requests and responses share: target, method, headers and content.
 */
public class HttpMessage {

    private String sysUrl;

    private MethodType sysMethod;

    /**
     * Holds one value per name: putHeaderParameter with a name already present replaces the old
     * value. getHeaders returns this live map, not a copy.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    private byte[] httpContent;

    private String encoding;

    private FormatType httpContentType;

    public void putHeaderParameter(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Sets body, charset and format together. Null content makes ApacheHttpClient send no body.
     */
    public void setHttpContent(byte[] content, String encoding, FormatType format) {
        this.httpContent = content;
        this.encoding = encoding;
        this.httpContentType = format;
    }

    public String getSysUrl() {
        return sysUrl;
    }

    public void setSysUrl(String sysUrl) {
        this.sysUrl = sysUrl;
    }

    public MethodType getSysMethod() {
        return sysMethod;
    }

    public void setSysMethod(MethodType sysMethod) {
        this.sysMethod = sysMethod;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getHttpContent() {
        return httpContent;
    }

    public String getEncoding() {
        return encoding;
    }

    public FormatType getHttpContentType() {
        return httpContentType;
    }
}
