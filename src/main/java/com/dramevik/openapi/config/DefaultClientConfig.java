/*
 * Holds the API address and three SM2 key strings, and builds two SM2 instances from them once, in
 * the constructor, through SM2Utils. One instance uses the own public and private keys. The other
 * uses only the counterpart public key, with null passed for its private key. The getters return
 * these stored strings and instances unchanged.
 */
package com.dramevik.openapi.config;

import cn.hutool.crypto.asymmetric.SM2;

import com.dramevik.openapi.util.SM2Utils;

/**
 * 客户端默认配置
 */
public class DefaultClientConfig implements IClientConfig {

    private SM2 selfSm2;
    private SM2 puHuiSm2;

    private String url;

    private String selfPrivateKey;
    private String selfPublicKey;
    private String fePublicKey;

    public DefaultClientConfig(String url, String selfPrivateKey, String selfPublicKey, String fePublicKey) {
        this.url = url;
        this.selfPrivateKey = selfPrivateKey;
        this.selfPublicKey = selfPublicKey;
        this.fePublicKey = fePublicKey;

        this.selfSm2 = SM2Utils.sm2Instance(selfPublicKey, selfPrivateKey);
        this.puHuiSm2 = SM2Utils.sm2Instance(fePublicKey, null);
    }

    /**
     * 获取普慧API地址
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * 获取自身 SM2 密钥对
     */
    public SM2 getSelfSm2() {
        return selfSm2;
    }

    /**
     * 普慧密钥对，初始化时只传公钥
     */
    public SM2 getPuHuiSm2() {
        return puHuiSm2;
    }

    public String getSelfPrivateKey() {
        return selfPrivateKey;
    }

    public String getSelfPublicKey() {
        return selfPublicKey;
    }

    public String getFePublicKey() {
        return fePublicKey;
    }
}
