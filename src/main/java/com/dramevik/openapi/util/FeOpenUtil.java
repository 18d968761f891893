/*
 * Builds a loggable text form of a request body: null stays null, uploads become a fixed marker,
 * strings pass through unchanged, and other objects become JSON cut to a set length.
 */
package com.dramevik.openapi.util;

import com.alibaba.fastjson.JSON;
import com.dramevik.openapi.model.FeHeaderRequest;
import com.dramevik.openapi.model.FeRequest;

public class FeOpenUtil {

    private static int MAX_LOG_BODY_LENGTH = 20000;

    public static String getLog(FeRequest feRequest, FeHeaderRequest feHeaderRequest) {
        // The header must be non-null, since its upload flag is read here.
        return getLog(feRequest, feHeaderRequest.isUploadFlag());
    }

    public static String getLog(Object body, boolean uploadFlag) {
        if (body == null) {
            return null;
        }
        if (uploadFlag) {
            return "upload file";
        }

        if (body instanceof String) {
            return (String) body;
        }

        String bodyStr = JSON.toJSONString(body);
        // Longer JSON keeps its first 20000 characters plus six dots, so 20006 characters at most.
        if (bodyStr.length() > MAX_LOG_BODY_LENGTH) {
            return bodyStr.substring(0, MAX_LOG_BODY_LENGTH).concat("......");
        }
        return bodyStr;
    }
}
