/*
 * Wire form of a request: the encrypted body and its signature. FeCryptoResponse is its answer
 * type.
 */
package com.dramevik.openapi.model;

/**
 * Request carrying the encrypted body and its signature.
 */
public class FeCryptoRequest extends FeRequest<FeCryptoResponse> {

    private String cipherBody;

    /**
     * The FeGatewayStub verifies this against cipherBody, appKey, apiCode and requestId joined
     * with "&". Changing any of those after signing makes verification fail.
     */
    private String sign;

    @Override
    public Class<FeCryptoResponse> getResponseClass() {
        return FeCryptoResponse.class;
    }

    public String getCipherBody() {
        return cipherBody;
    }

    public void setCipherBody(String cipherBody) {
        this.cipherBody = cipherBody;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
