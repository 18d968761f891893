/*
 * Wraps Hutool's SM2 so one key pair, built from Base64 keys, can encrypt, decrypt, sign and
 * verify strings.
 */
package com.dramevik.openapi.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

public class SM2Utils {

    /**
     * Callers pass the public key first, but SmUtil.sm2 takes the private key first.
     */
    public static SM2 sm2Instance(String publicKey, String privateKey) {
        return SmUtil.sm2(Base64.decode(privateKey), Base64.decode(publicKey));
    }

    public static String encrypt(String data, SM2 sm2) {
        // Encrypts with the public key to BCD text; decrypt reverses this with the private key and
        // UTF-8.
        return sm2.encryptBcd(data, KeyType.PublicKey);
    }

    public static String decrypt(String data, SM2 sm2) {
        return StrUtil.utf8Str(sm2.decryptFromBcd(data, KeyType.PrivateKey));
    }

    public static String sign(String data, SM2 sm2) {
        // The data is hex-encoded before signing, so verify must hex-encode identical text.
        return sm2.signHex(HexUtil.encodeHexStr(data));
    }

    public static boolean verify(String data, String sign, SM2 sm2) {
        return sm2.verifyHex(HexUtil.encodeHexStr(data), sign);
    }
}
