/*
 * Per-call header data: app key, API code, and an id and timestamp fixed when the object is built.
 * Reusing one instance for two calls sends the same requestId and timestamp. version, signMethod
 * and grantType stay null unless set.
 */
package com.dramevik.openapi.model;

import com.dramevik.openapi.util.DateUtils;
import com.dramevik.openapi.util.RequestIdUtil;

/**
 * 请求头部参数
 */
public class FeHeaderRequest {

    private String appKey;

    private String apiCode;

    /**
     * Set by the field initializer to 32 lowercase hex characters, as UtilsTest checks.
     * setRequestId overrides it.
     */
    private String requestId = RequestIdUtil.generateTraceId();

    /**
     * Taken at construction, in the form yyyy-MM-dd HH:mm:ss that UtilsTest checks.
     */
    private String timestamp = DateUtils.getTimeStamp();

    private String version;

    private String signMethod;

    private String grantType;

    /**
     * False by default. DefaultClientTest expects upload to set it on the header object passed in.
     */
    private boolean uploadFlag;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getApiCode() {
        return apiCode;
    }

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSignMethod() {
        return signMethod;
    }

    public void setSignMethod(String signMethod) {
        this.signMethod = signMethod;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public boolean isUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
