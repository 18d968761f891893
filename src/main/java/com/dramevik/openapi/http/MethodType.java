/*
 * The only HTTP method the client can send. ApacheHttpClient uses its name() as the method string.
 */
package com.dramevik.openapi.http;

public enum MethodType {

    POST
}
