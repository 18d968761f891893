/*
 * Adds no members to HttpMessage and is the request type that syncInvoke takes.
 */
package com.dramevik.openapi.http;

public class HttpRequest extends HttpMessage {

}
