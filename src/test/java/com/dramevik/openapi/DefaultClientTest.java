/*
 * Tests DefaultClient against a FeGatewayStub started fresh for each test on a free loopback port,
 * so kept records never carry over between tests. Client and gateway load the same properties
 * file, which keeps their keys matched. Successful calls must come back typed as an object, a list
 * or a page. Transport, app-key and signature failures must throw, while a business error code
 * must be returned. One test runs its own HttpServer to send an answer signed with the wrong key.
 */
package com.dramevik.openapi;

import cn.hutool.crypto.asymmetric.SM2;
import com.dramevik.openapi.config.DefaultClientConfig;
import com.dramevik.openapi.example.FeExample.Record;
import com.dramevik.openapi.example.FeExample.RecordPage;
import com.dramevik.openapi.example.FeExample.RecordResponse;
import com.dramevik.openapi.exceptions.FeClientException;
import com.dramevik.openapi.exceptions.FeServerException;
import com.dramevik.openapi.model.FeCommonPageRequest;
import com.dramevik.openapi.model.FeCommonResponse;
import com.dramevik.openapi.model.FeHeaderRequest;
import com.dramevik.openapi.model.FePageRequest;
import com.dramevik.openapi.model.FePageResponse;
import com.dramevik.openapi.stub.FeGatewayStub;
import com.dramevik.openapi.util.SM2Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Post, page, upload and the error reports, through DefaultClient as a caller builds it, against
 * the gateway stand-in on 127.0.0.1.
 */
public class DefaultClientTest {

    private Properties settings;
    private FeGatewayStub gateway;
    private String baseUrl;

    @Before
    public void startGateway() throws Exception {
        settings = FeGatewayStub.settings("stubs/fe-gateway.properties");
        gateway = new FeGatewayStub(settings);
        // Port 0 lets the system pick a free port, and start returns the one chosen.
        baseUrl = "http://127.0.0.1:" + gateway.start(0);
    }

    @After
    public void stopGateway() {
        // Stopping after each test frees the port and drops the records kept in memory.
        gateway.stop();
    }

    private IClient client(String url) {
        return new DefaultClient(new DefaultClientConfig(url, settings.getProperty("client.privateKey"),
            settings.getProperty("client.publicKey"), settings.getProperty("gateway.publicKey")));
    }

    /**
     * Every call uses apiCode "record.save". The FeGatewayStub chooses its answer from the body
     * alone, so list and page calls work with it too.
     */
    private FeHeaderRequest header(String appKey) {
        FeHeaderRequest header = new FeHeaderRequest();
        header.setAppKey(appKey);
        header.setApiCode("record.save");
        return header;
    }

    private Object post(IClient client, String name) throws Exception {
        Record record = new Record();
        record.setName(name);
        // Returns the untyped value so each test can cast it to RecordResponse or to a list,
        // depending on what it asked for.
        return client.post(record, header(settings.getProperty("appKey"))).getValue();
    }

    @Test
    public void postAnswersTypedObjectAndList() throws Exception {
        IClient client = client(baseUrl + FeGatewayStub.PATH);
        assertEquals("first", ((RecordResponse) post(client, "first")).getName());
        post(client, "second");

        // A Record with no fields set asks for the list. Entries come back in the order they were
        // saved, so index 1 is "second".
        List<RecordResponse> all = (List<RecordResponse>) client.post(new Record(),
            header(settings.getProperty("appKey"))).getValue();
        assertEquals(2, all.size());
        assertEquals("second", all.get(1).getName());
    }

    @Test
    public void pageAnswersTypedPage() throws Exception {
        IClient client = client(baseUrl + FeGatewayStub.PATH);
        for (String name : new String[] { "a", "b", "c" }) {
            post(client, name);
        }
        // With three records kept and size 2, page 2 runs from (2 - 1) * 2 = 2 to min(2 + 2, 3) =
        // 3. So it holds only "c", while total stays 3.
        FeCommonResponse<FePageResponse<RecordResponse>> response = client.page(page(2),
            header(settings.getProperty("appKey")));

        assertEquals(3, response.getValue().getTotal());
        assertEquals(1, response.getValue().getValueList().size());
        RecordResponse third = response.getValue().getValueList().get(0);
        assertEquals("c", third.getName());
    }

    private FeCommonPageRequest<FePageRequest<RecordResponse>> page(int pageNo) {
        FeCommonPageRequest<FePageRequest<RecordResponse>> page = new FeCommonPageRequest<>();
        page.setPageNo(pageNo);
        page.setPageSize(2);
        page.setData(new RecordPage());
        return page;
    }

    @Test
    public void uploadAnswersTypedAndFlagsHeader() throws Exception {
        Record file = new Record();
        file.setName("a.txt");
        // This content must come back unchanged in the answer.
        file.setContent("aGVsbG8=");
        FeHeaderRequest header = header(settings.getProperty("appKey"));

        RecordResponse answer = client(baseUrl + FeGatewayStub.PATH).upload(file, header).getValue();
        assertEquals("aGVsbG8=", answer.getContent());
        // upload is expected to set uploadFlag on the very header object passed in.
        assertTrue(header.isUploadFlag());
    }

    @Test
    public void failuresBeforeDecryptionThrowServerException() throws Exception {
        try {
            // HttpServer answers 404 for a path with no context. The exception message must carry
            // the reason phrase "Not Found".
            post(client(baseUrl + "/nowhere"), "x");
            fail("a path the gateway doesn't serve must throw");
        } catch (FeServerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Not Found"));
        }
        try {
            // The gateway answers App.Key.Invalid in an unencrypted envelope. The client must
            // raise it as FeServerException with the code in the message.
            client(baseUrl + FeGatewayStub.PATH).post(new Record(), header("unknown-app"));
            fail("an unknown app key must throw");
        } catch (FeServerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("App.Key.Invalid"));
        }
    }

    @Test
    public void answerSignedByAnotherKeyIsRejected() throws Exception {
        // A gateway whose answer is signed with the client's key instead of the gateway's own.
        SM2 clientSm2 = SM2Utils.sm2Instance(settings.getProperty("client.publicKey"),
            settings.getProperty("client.privateKey"));
        // Encrypted to the client's own key, so the client could decrypt it. It is signed over the
        // cipher alone, as the FeGatewayStub signs, so only the signing key is wrong.
        String cipher = SM2Utils.encrypt("{\"code\":\"0000\",\"value\":{}}", clientSm2);
        String sign = SM2Utils.sign(cipher, clientSm2);
        byte[] answer = ("{\"code\":\"0000\",\"value\":{\"cipherBody\":\"" + cipher + "\",\"sign\":\"" + sign + "\"}}")
            .getBytes(StandardCharsets.UTF_8);
        HttpServer forged = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context catches every path, so the client URL needs no particular path.
        forged.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        forged.start();
        try {
            post(client("http://127.0.0.1:" + forged.getAddress().getPort() + "/"), "x");
            fail("an answer that doesn't verify must throw");
        } catch (FeClientException e) {
            // Unlike the failures above, a bad signature on the answer raises FeClientException
            // with code Signature.Error.
            assertEquals("Signature.Error", e.getErrCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            forged.stop(0);
        }
    }

    @Test
    public void businessFailureIsReturnedNotThrown() throws Exception {
        // Page 0 fails the FeGatewayStub's check that pageNo is at least 1. That failure comes
        // back inside the encrypted answer as code Page.Invalid, and the client must return it
        // instead of throwing.
        FeCommonResponse<FePageResponse<RecordResponse>> response = client(baseUrl + FeGatewayStub.PATH).page(
            page(0), header(settings.getProperty("appKey")));
        assertEquals("Page.Invalid", response.getCode());
        assertFalse(FeCommonResponse.judgeIsSuccess(response));
    }
}
