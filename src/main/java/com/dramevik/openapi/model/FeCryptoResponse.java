/*
 * Response model holding an encrypted body string and a signature string, with plain getters and
 * setters, on top of the base response type.
 */
package com.dramevik.openapi.model;

public class FeCryptoResponse extends FeResponse {

    private String cipherBody;

    private String sign;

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
