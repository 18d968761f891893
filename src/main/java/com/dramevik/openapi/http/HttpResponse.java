/*
 * Adds the status line to HttpMessage. ApacheHttpClient fills status, reason phrase and body, and
 * leaves URL, method, headers, encoding and format unset.
 */
package com.dramevik.openapi.http;

/**
 * HTTP answer: status line, with the body in httpContent.
 */
public class HttpResponse extends HttpMessage {

    private int status;

    private String reasonPhrase;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }
}
