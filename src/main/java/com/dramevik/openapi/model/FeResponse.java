/*
 * Empty base type that bounds the response parameter of request types.
 */
package com.dramevik.openapi.model;

public class FeResponse {
}
