/*
 * Generates a random UUID as 32 hex characters with the dashes removed.
 */
package com.dramevik.openapi.util;

import java.util.UUID;

public class RequestIdUtil {

    public static String generateTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
