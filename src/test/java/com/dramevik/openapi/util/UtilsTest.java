package com.dramevik.openapi.util;

import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.SM2;
import com.dramevik.openapi.example.FeExample.Record;
import com.dramevik.openapi.stub.FeGatewayStub;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Checks the SM2 helper's encryption round trip and signatures using the gateway keys from
 * stubs/fe-gateway.properties. It also checks FeOpenUtil.getLog's shortening rules and the formats
 * of request ids and timestamps.
 */
public class UtilsTest {

    @Test
    public void sm2RoundTripAndVerify() throws Exception {
        Properties settings = FeGatewayStub.settings("stubs/fe-gateway.properties");
        // An instance built from the public key alone is enough to encrypt and verify. Decrypting
        // and signing need the full pair.
        SM2 publicOnly = SM2Utils.sm2Instance(settings.getProperty("gateway.publicKey"), null);
        SM2 pair = SM2Utils.sm2Instance(settings.getProperty("gateway.publicKey"),
            settings.getProperty("gateway.privateKey"));
        String text = "{\"name\":\"普惠 open api\"}";

        assertEquals(text, SM2Utils.decrypt(SM2Utils.encrypt(text, publicOnly), pair));
        String sign = SM2Utils.sign(text, pair);
        assertTrue(SM2Utils.verify(text, sign, publicOnly));
        assertFalse(SM2Utils.verify(text + "&", sign, publicOnly));
        // A signature made with a freshly generated key pair must not verify under the gateway's
        // public key.
        assertFalse(SM2Utils.verify(text, SM2Utils.sign(text, SmUtil.sm2()), publicOnly));
    }

    @Test
    public void getLogRules() {
        assertNull(FeOpenUtil.getLog(null, false));
        // With the upload flag set, the body is replaced by the fixed text "upload file", whatever
        // it holds.
        assertEquals("upload file", FeOpenUtil.getLog("body", true));
        String longText = new String(new char[25000]).replace('\0', 'x');
        // A plain String of 25000 characters comes back whole, while the Record below, holding the
        // same text, is cut.
        assertEquals(longText, FeOpenUtil.getLog(longText, false));

        Record record = new Record();
        record.setName(longText);
        String log = FeOpenUtil.getLog(record, false);
        // The Record's JSON is cut to 20000 characters and then "......" is appended, so the
        // length is 20000 + 6 = 20006.
        assertEquals(20006, log.length());
        assertTrue(log.startsWith("{\"name\":\"xxx") && log.endsWith("x......"));
    }

    @Test
    public void headerIdsAndTimestamps() {
        // Checks for exactly 32 lowercase hex characters.
        assertTrue(RequestIdUtil.generateTraceId().matches("[0-9a-f]{32}"));
        assertTrue(DateUtils.getTimeStamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
