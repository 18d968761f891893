/*
 * Drives the client end to end against a gateway already listening on the port named in
 * stubs/fe-gateway.properties. It saves two records, lists them, reads one page and uploads a
 * file, printing each answer's value. Record and RecordPage are the request types, and both return
 * RecordResponse from getResponseClass. Each call gets a fresh header from header().
 */
package com.dramevik.openapi.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dramevik.openapi.DefaultClient;
import com.dramevik.openapi.IClient;
import com.dramevik.openapi.config.DefaultClientConfig;
import com.dramevik.openapi.model.FeCommonPageRequest;
import com.dramevik.openapi.model.FeHeaderRequest;
import com.dramevik.openapi.model.FePageRequest;
import com.dramevik.openapi.model.FeRequest;
import com.dramevik.openapi.model.FeResponse;
import com.dramevik.openapi.stub.FeGatewayStub;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

/**
 * The library's caller, against the running FE gateway stand-in (see README): post, list, page and
 * upload, each result printed as JSON with its class under "@type".
 */
public class FeExample {

    /**
     * Request body for the save, list and upload calls. A Record with no fields set is what the
     * list call sends.
     */
    public static class Record extends FeRequest<RecordResponse> {

        private String name;
        private String content;

        @Override
        public Class<RecordResponse> getResponseClass() {
            return RecordResponse.class;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Has no fields of its own. FeCommonPageRequest takes its response class from it, so a page's
     * elements are typed as RecordResponse.
     */
    public static class RecordPage extends FePageRequest<RecordResponse> {

        @Override
        public Class<RecordResponse> getResponseClass() {
            return RecordResponse.class;
        }
    }

    public static class RecordResponse extends FeResponse {

        private String name;
        private String content;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public static void main(String[] args) throws Exception {
        // The path is relative, so main must run from the project root. It is the same default
        // file that FeGatewayStub.main loads.
        Properties settings = FeGatewayStub.settings("stubs/fe-gateway.properties");
        String url = "http://127.0.0.1:" + settings.getProperty("port") + FeGatewayStub.PATH;
        // The client's key pair plus the gateway's public key. All four settings must match the
        // ones the running gateway was started with.
        IClient client = new DefaultClient(new DefaultClientConfig(url, settings.getProperty("client.privateKey"),
            settings.getProperty("client.publicKey"), settings.getProperty("gateway.publicKey")));
        String appKey = settings.getProperty("appKey");

        for (String name : new String[] { "first", "second" }) {
            Record record = new Record();
            record.setName(name);
            print("post", client.post(record, header(appKey, "record.save")).getValue());
        }
        // An empty Record asks for the list. When it reaches the FeGatewayStub as an empty body,
        // the answer holds every record kept so far, here the two just saved.
        print("list", client.post(new Record(), header(appKey, "record.list")).getValue());

        // Page 2 of size 1 skips one record. On a freshly started gateway, from = (2 - 1) * 1 = 1
        // and to = 2, so only "second" comes back, with total 2.
        FeCommonPageRequest<FePageRequest<RecordResponse>> page = new FeCommonPageRequest<>();
        page.setPageNo(2);
        page.setPageSize(1);
        page.setData(new RecordPage());
        print("page", client.page(page, header(appKey, "record.page")).getValue());

        Record file = new Record();
        file.setName("hello.txt");
        // The file travels as Base64 text in content, so it fits inside the JSON body.
        file.setContent(Base64.getEncoder().encodeToString("hello, gateway".getBytes(StandardCharsets.UTF_8)));
        print("upload", client.upload(file, header(appKey, "record.upload")).getValue());
    }

    /**
     * Builds a new header per call, because FeHeaderRequest fixes its requestId and timestamp when
     * it is constructed.
     */
    private static FeHeaderRequest header(String appKey, String apiCode) {
        FeHeaderRequest header = new FeHeaderRequest();
        header.setAppKey(appKey);
        header.setApiCode(apiCode);
        return header;
    }

    private static void print(String call, Object value) {
        // The class names in the output show whether each value was parsed into RecordResponse, a
        // list or a page.
        System.out.println(call + ": " + JSON.toJSONString(value, SerializerFeature.WriteClassName));
    }
}
