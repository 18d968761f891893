/*
 * Envelope of a gateway answer. Success means exactly the code "0000"; every other code, or a
 * missing one, is a failure.
 */
package com.dramevik.openapi.model;

/**
 * 网关通用响应
 */
public class FeCommonResponse<T> {

    /** 网关成功码 */
    private static final String SUCCESS_CODE = "0000";

    private String code;

    private String message;

    private String traceId;

    private T value;

    /**
     * Null-safe. It is false for a null response or a null code, because the constant sits on the
     * left of equals; "Page.Invalid", for example, gives false.
     */
    public static boolean judgeIsSuccess(FeCommonResponse response) {
        return response != null && SUCCESS_CODE.equals(response.getCode());
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
