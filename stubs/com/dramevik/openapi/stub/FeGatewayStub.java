package com.dramevik.openapi.stub;

import cn.hutool.core.io.IoUtil;
import cn.hutool.crypto.asymmetric.SM2;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramevik.openapi.util.RequestIdUtil;
import com.dramevik.openapi.util.SM2Utils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * STAND-IN for the FE open-API gateway, which can't be had here; for tests and the README's example
 * only. It does the gateway's protocol for real on 127.0.0.1: it checks the request's sign, decrypts
 * the body, answers from what it was sent (keeping records in memory), then encrypts and signs the
 * answer. Settings: stubs/fe-gateway.properties.
 */
public class FeGatewayStub {

    public static final String PATH = "/openapi";

    private final String appKey;

    /** Own key pair: decrypts requests and signs answers. */
    private final SM2 gatewaySm2;

    /** The one client's public key: verifies requests and encrypts answers. */
    private final SM2 clientSm2;

    private final List<JSONObject> kept = new ArrayList<JSONObject>();

    private HttpServer server;

    public FeGatewayStub(Properties settings) {
        this.appKey = settings.getProperty("appKey");
        this.gatewaySm2 = SM2Utils.sm2Instance(settings.getProperty("gateway.publicKey"),
            settings.getProperty("gateway.privateKey"));
        this.clientSm2 = SM2Utils.sm2Instance(settings.getProperty("client.publicKey"), null);
    }

    public static Properties settings(String file) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        }
        return settings;
    }

    /** Listens on 127.0.0.1 at the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Properties settings = settings(args.length > 0 ? args[0] : "stubs/fe-gateway.properties");
        int port = new FeGatewayStub(settings).start(Integer.parseInt(settings.getProperty("port")));
        System.out.println("FE gateway stand-in listening on http://127.0.0.1:" + port + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        String appKey = headers.getFirst("App-Key");
        String apiCode = headers.getFirst("Api-Code");
        String requestId = headers.getFirst("Request-Id");
        JSONObject request = null;
        try {
            request = JSON.parseObject(IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // not JSON: answered with 400 below
        }
        String cipherBody = request == null ? null : request.getString("cipherBody");
        String sign = request == null ? null : request.getString("sign");
        int status = 200;
        String body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "only POST is served";
        } else if (appKey == null || apiCode == null || requestId == null || cipherBody == null || sign == null) {
            status = 400;
            body = "App-Key, Api-Code and Request-Id headers and a JSON body with cipherBody and sign are required";
        } else {
            body = answer(appKey, apiCode, requestId, cipherBody, sign);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
            (status == 200 ? "application/json" : "text/plain") + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String appKey, String apiCode, String requestId, String cipherBody, String sign) {
        if (!this.appKey.equals(appKey)) {
            return result("App.Key.Invalid", "unknown app key").toJSONString();
        }
        JSONObject body;
        try {
            if (!SM2Utils.verify(cipherBody + "&" + appKey + "&" + apiCode + "&" + requestId, sign, clientSm2)) {
                return result("Signature.Error", "sign does not verify").toJSONString();
            }
            body = JSON.parseObject(SM2Utils.decrypt(cipherBody, gatewaySm2));
        } catch (RuntimeException e) {
            return result("Signature.Error", "body can't be decrypted").toJSONString();
        }
        String cipher = SM2Utils.encrypt(business(body), clientSm2);
        JSONObject crypto = new JSONObject();
        crypto.put("cipherBody", cipher);
        crypto.put("sign", SM2Utils.sign(cipher, gatewaySm2));
        JSONObject outer = result("0000", "success");
        outer.put("traceId", RequestIdUtil.generateTraceId());
        outer.put("value", crypto);
        return outer.toJSONString();
    }

    /** The decrypted request's answer, as the inner JSON that gets encrypted. */
    private synchronized String business(JSONObject body) {
        JSONObject inner = result("0000", "success");
        if (body.containsKey("pageNo") || body.containsKey("pageSize")) {
            long pageNo = body.getLongValue("pageNo");
            long pageSize = body.getLongValue("pageSize");
            if (pageNo < 1 || pageSize < 1) {
                return result("Page.Invalid", "pageNo and pageSize start at 1").toJSONString();
            }
            int from = (int) Math.min((pageNo - 1) * pageSize, kept.size());
            int to = (int) Math.min(from + pageSize, kept.size());
            JSONObject page = new JSONObject();
            page.put("total", kept.size());
            page.put("valueList", kept.subList(from, to));
            inner.put("value", page);
        } else if (body.isEmpty()) {
            inner.put("value", kept);
        } else {
            kept.add(body);
            inner.put("value", body);
        }
        return inner.toJSONString();
    }

    private static JSONObject result(String code, String message) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        return result;
    }
}
