package com.dramevik.openapi.exceptions;

/**
 * 客户端错误
 */
public class FeClientException extends RuntimeException {

    /**
     * Callers compare this, e.g. "Signature.Error" when an answer does not verify.
     */
    private final String errCode;

    /**
     * Unchecked like FeServerException; the code names the failure, the message describes it.
     */
    public FeClientException(String errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
