package com.dramevik.openapi.config;

import cn.hutool.crypto.asymmetric.SM2;

/**
 * 用户配置
 */
public interface IClientConfig {

    /** 普慧API接口地址 */
    String getUrl();

    /** 自身密钥对 */
    SM2 getSelfSm2();

    /** 普慧公钥 */
    SM2 getPuHuiSm2();

}
