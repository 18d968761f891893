/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.dramevik.openapi.exceptions;

/**
 * 服务器错误
 */
public class FeServerException extends RuntimeException {

    public FeServerException(String message) {
        super(message);
    }

}
