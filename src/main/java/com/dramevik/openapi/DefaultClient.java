/*
 * Sends business requests to one configured URL as encrypted, signed JSON over HTTP POST, and
 * returns the decrypted, typed server reply. post serializes the request and encrypts it with the
 * key from getPuHuiSm2. It signs the ciphertext with the key from getSelfSm2, sends the result
 * through doPost and assemblyJsonRequest, and parses the outer envelope in parseCommonResponse.
 * decrypt then verifies and decrypts the envelope's value, and parseData rebuilds the inner value
 * as an object, a list or a page. page and upload both go through post, and upload first sets the
 * upload flag on the header. Every call shares the one httpClient, clientConfig and
 * ignoreSerializedFields.
 */
package com.dramevik.openapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.dramevik.openapi.config.IClientConfig;
import com.dramevik.openapi.exceptions.FeClientException;
import com.dramevik.openapi.exceptions.FeServerException;
import com.dramevik.openapi.http.FormatType;
import com.dramevik.openapi.http.HttpClientConfig;
import com.dramevik.openapi.http.HttpClientFactory;
import com.dramevik.openapi.http.HttpRequest;
import com.dramevik.openapi.http.HttpResponse;
import com.dramevik.openapi.http.IHttpClient;
import com.dramevik.openapi.http.MethodType;
import com.dramevik.openapi.model.FeCommonPageRequest;
import com.dramevik.openapi.model.FeCommonResponse;
import com.dramevik.openapi.model.FeCryptoRequest;
import com.dramevik.openapi.model.FeCryptoResponse;
import com.dramevik.openapi.model.FeHeaderRequest;
import com.dramevik.openapi.model.FePageRequest;
import com.dramevik.openapi.model.FePageResponse;
import com.dramevik.openapi.model.FeRequest;
import com.dramevik.openapi.model.FeResponse;
import com.dramevik.openapi.util.FeOpenUtil;
import com.dramevik.openapi.util.SM2Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认实现客户端
 *
 */
public class DefaultClient implements IClient {

    private static final Logger log = LoggerFactory.getLogger(DefaultClient.class);

    private DefaultClient instance;

    /**
     * Supplies the target URL and both SM2 keys. getPuHuiSm2 encrypts outgoing bodies and verifies
     * incoming signatures, while getSelfSm2 signs outgoing bodies and decrypts incoming ones.
     */
    private IClientConfig clientConfig;

    /**
     * Built once in the constructor and reused by every request through syncInvoke, so all calls
     * share its settings.
     */
    private IHttpClient httpClient;

    /**
     * Property names that toJson strips from any serialized request. singletonList is immutable,
     * so the set of ignored names cannot grow at runtime.
     */
    private List<String> ignoreSerializedFields = Collections.singletonList("responseClass");

    /**
     * The HTTP client always gets a fresh default HttpClientConfig. Nothing in clientConfig
     * affects connection settings, and clientConfig is stored as given without checks.
     */
    public DefaultClient(IClientConfig clientConfig) {
        this.httpClient = HttpClientFactory.buildClient(new HttpClientConfig());
        this.clientConfig = clientConfig;
    }

    /**
     * Outer and inner layers fail differently. A non-success outer envelope throws
     * FeServerException, but a non-success decrypted reply is returned to the caller and only
     * logged. Callers must check the returned response's code themselves.
     */
    @Override
    public <T extends FeResponse> FeCommonResponse post(FeRequest<T> feRequest, FeHeaderRequest feHeaderRequest)
                                                                                     throws FeClientException,
                                                                                     FeServerException, IOException {
        // 打印请求日志
        log.info("send fe request, requestId:{}, body:{}, header:{}", feHeaderRequest.getRequestId(),
            FeOpenUtil.getLog(feRequest, feHeaderRequest), JSON.toJSONString(feHeaderRequest));

        // 加密
        FeCryptoRequest crypto = encrypt(feRequest, feHeaderRequest);

        // 进行加密请求
        log.info("send fe crypto request, requestId:{}, body:{}", feHeaderRequest.getRequestId(),
            FeOpenUtil.getLog(feRequest, feHeaderRequest));
        // The crypto request is itself a FeRequest, so the outer reply's value is converted with
        // the crypto request's own response class before decrypt reads it.
        FeCommonResponse<FeCryptoResponse> responseCrypto = doPost(crypto, feHeaderRequest);
        log.info("receive fe crypto response, requestId:{}, response:{}", feHeaderRequest.getRequestId(),
            JSON.toJSONString(responseCrypto));

        // 判断是否成功
        if (!FeCommonResponse.judgeIsSuccess(responseCrypto)) {
            // Raised before any signature check or decryption, so an outer failure never reaches
            // decrypt. The message carries the requestId plus the server's code and message for
            // tracing.
            throw new FeServerException(String.format("fe server error, requestId:%s, code:%s, message:%s",
                feHeaderRequest.getRequestId(), responseCrypto.getCode(), responseCrypto.getMessage()));
        }

        // 进行解密并返回需要的对象
        boolean pageRequestFlag = feRequest instanceof FeCommonPageRequest;
        // The flag selects the page branch in parseData. For a FeCommonPageRequest, value becomes
        // a FePageResponse whose valueList is typed by the request's response class. Otherwise
        // value becomes a single object or a list.
        return decrypt(responseCrypto, feRequest.getResponseClass(), feHeaderRequest.getRequestId(), pageRequestFlag);
    }

    @Override
    public <T extends FeResponse> FeCommonResponse<FePageResponse<T>> page(FeCommonPageRequest<FePageRequest<T>> feRequest,
                                                                           FeHeaderRequest feHeaderRequest)
                                                                                                           throws FeClientException,
                                                                                                           FeServerException,
                                                                                                           IOException {
        // Delegates to post. post returns a raw FeCommonResponse, and the page shape comes from
        // post seeing a FeCommonPageRequest and setting pageRequestFlag to true.
        return this.post(feRequest, feHeaderRequest);
    }

    /**
     * 执行分页请求
     * 
     * @param feRequest 业务请求参数
     * @param feHeaderRequest 头部参数
     * @return FeCommonResponse 服务端响应结果
     * @throws FeClientException 客户端参数错误异常
     * @throws FeServerException 服务端错误异常
     * @throws IOException io异常
     */
    private <T extends FeResponse> FeCommonResponse<FePageResponse<T>> doPage(final FeCommonPageRequest<FePageRequest<T>> feRequest,
                                                                              FeHeaderRequest feHeaderRequest)
                                                                                                              throws FeClientException,
                                                                                                              FeServerException,
                                                                                                              IOException {
        // 组装http请求，默认都是用json
        HttpRequest httpRequest = assemblyJsonRequest(feRequest);
        // 添加头部参数
        addFeHeaderRequest(httpRequest, feHeaderRequest);
        // 进行请求
        HttpResponse httpResponse = httpClient.syncInvoke(httpRequest);
        // 解析结果
        return parsePageResponse(feRequest, httpResponse);
    }

    /**
     * 执行post请求
     * 
     * @param feRequest 业务请求参数
     * @param feHeaderRequest 头部参数
     * @return FeCommonResponse 服务端响应结果
     * @throws FeClientException 客户端参数错误异常
     * @throws FeServerException 服务端错误异常
     * @throws IOException io异常
     */
    private <T extends FeResponse> FeCommonResponse<T> doPost(final FeRequest<T> feRequest,
                                                              FeHeaderRequest feHeaderRequest)
                                                                                              throws FeClientException,
                                                                                              FeServerException,
                                                                                              IOException {
        // 组装http请求，默认都是用json
        HttpRequest httpRequest = assemblyJsonRequest(feRequest);
        // 添加头部参数
        addFeHeaderRequest(httpRequest, feHeaderRequest);
        // 进行请求
        HttpResponse httpResponse = httpClient.syncInvoke(httpRequest);
        // 解析结果
        return parseCommonResponse(feRequest, httpResponse);
    }

    /**
     * Sets the flag on the caller's own header object before posting, so it stays true if that
     * header is reused. The flag is sent as the Upload-Flag header and is also passed to
     * FeOpenUtil.getLog when the ciphertext is logged.
     */
    @Override
    public <T extends FeResponse> FeCommonResponse<T> upload(FeRequest<T> feRequest, FeHeaderRequest feHeaderRequest)
                                                                                     throws FeClientException,
                                                                                     FeServerException, IOException {
        // 设置上传标记
        feHeaderRequest.setUploadFlag(true);

        return this.post(feRequest, feHeaderRequest);
    }

    /**
     * 解密
     * 
     * @param responseCrypto 加密的响应结果
     * @param pageRequestFlag 是否是分页请求的标识
     * @return 解密后的响应结果
     */
    private <T extends FeResponse> FeCommonResponse<T> decrypt(FeCommonResponse<FeCryptoResponse> responseCrypto,
                                                               Class<T> responseClass, String requestId,
                                                               boolean pageRequestFlag) {
        FeCryptoResponse feCryptoResponse = responseCrypto.getValue();

        // 验签
        boolean verify = SM2Utils.verify(feCryptoResponse.getCipherBody(), feCryptoResponse.getSign(),
            clientConfig.getPuHuiSm2());

        // The signature is checked over the cipher body alone with the peer key. A mismatch throws
        // FeClientException "Signature.Error" before anything is decrypted.
        if (!verify) {
            log.info("verify fail, requestId:{}", requestId);
            throw new FeClientException("Signature.Error", "verify fail");
        }

        // 解密
        String res = SM2Utils.decrypt(feCryptoResponse.getCipherBody(), clientConfig.getSelfSm2());
        // Logs the full decrypted plaintext, unlike the request side, where bodies go through
        // FeOpenUtil.getLog.
        log.info("fe decrypt response, requestId:{}, body:{}", requestId, res);

        // The plaintext is parsed twice. The typed parse fills code, message and the other
        // envelope fields, but leaves value untyped. The JSONObject parse exposes the raw value,
        // which parseData converts and writes back over it.
        FeCommonResponse feCommonResponse = JSON.parseObject(res, FeCommonResponse.class);
        JSONObject responseJsonObject = JSON.parseObject(res);

        parseData(responseClass, pageRequestFlag, feCommonResponse, responseJsonObject);
        log.info("fe response, requestId:{}, body:{}", requestId, JSON.toJSONString(feCommonResponse));

        // 判断是否成功
        if (!FeCommonResponse.judgeIsSuccess(feCommonResponse)) {
            // The outer envelope's traceId is logged, not one from the decrypted body, so the
            // warning can be matched to the transport-level reply.
            log.warn("fe response fail, requestId:{}, traceId:{}", requestId, responseCrypto.getTraceId());
        }

        return feCommonResponse;
    }

    /**
     * 解析数据
     * 
     * @param responseClass 响应类型
     * @param pageRequestFlag 是否是分页请求的标识
     * @param feCommonResponse 返回结果
     */
    private <T extends FeResponse> void parseData(Class<T> responseClass, boolean pageRequestFlag,
                                                  FeCommonResponse feCommonResponse, JSONObject responseJsonObject) {
        // A missing or JSON-null value returns at once, leaving the response exactly as the typed
        // parse produced it.
        Object value = responseJsonObject.get("value");
        if (value == null) {
            return;
        }

        // Paged replies are always read as a JSON object. The shape of value is not inspected on
        // this branch.
        if (pageRequestFlag) {
            parsePageData(responseClass, feCommonResponse, (JSONObject) value);
            return;
        }

        // 单个对象的场景
        if (value instanceof JSONObject) {
            // The JSON type of value picks the result. An object becomes one responseClass
            // instance, an array such as [{...},{...}] becomes a List of two, and a string or
            // number throws "Value.Parse.Error".
            T data = JSON.toJavaObject((JSONObject) value, responseClass);
            feCommonResponse.setValue(data);
        } else if (value instanceof JSONArray) {
            // 无分页的数组场景
            List<T> dataList = ((JSONArray) value).toJavaList(responseClass);
            feCommonResponse.setValue(dataList);
        } else {
            // 兜底
            throw new FeClientException("Value.Parse.Error", "error value type!");
        }
    }

    /**
     * 解析分页数据
     * 
     * @param responseClass 响应类型
     * @param feCommonResponse 返回结果
     * @param value 属性value的json
     * @param <T> 泛型
     */
    private <T extends FeResponse> void parsePageData(Class<T> responseClass, FeCommonResponse feCommonResponse,
                                                      JSONObject value) {

        // The whole object is first converted to FePageResponse, whose valueList elements are not
        // yet of responseClass. The list is then replaced with a typed one.
        FePageResponse data = JSON.toJavaObject(value, FePageResponse.class);
        feCommonResponse.setValue(data);

        // 分页的数组
        JSONArray valueList = (JSONArray) value.get("valueList");
        if (valueList != null) {
            // valueList is written back to a JSON string and parsed again as responseClass. A page
            // without valueList keeps whatever the first conversion gave.
            data.setValueList(JSONObject.parseArray(JSONObject.toJSONString(valueList), responseClass));
        }
    }

    /**
     * 数据加密
     * 
     * @param feRequest 请求参数
     * @param feHeaderRequest 请求的头部参数
     * @return 加密并签名后的请求
     */
    private FeCryptoRequest encrypt(FeRequest feRequest, FeHeaderRequest feHeaderRequest) {
        // The body is serialized with toJson, so the encrypted plaintext omits the same fields as
        // a plain JSON request.
        FeCryptoRequest feCryptoRequest = new FeCryptoRequest();
        // fe加密
        String encrypt = SM2Utils.encrypt(toJson(feRequest), clientConfig.getPuHuiSm2());

        // fe签名
        String sign = SM2Utils.sign(encrypt + "&" + feHeaderRequest.getAppKey() + "&" + feHeaderRequest.getApiCode()
                                    + "&" + feHeaderRequest.getRequestId(), clientConfig.getSelfSm2());
        // The signature covers the ciphertext joined by '&' with appKey, apiCode and requestId,
        // for example "C&k1&api.x&r9". Changing any of those header values gives a different
        // signed string.
        feCryptoRequest.setCipherBody(encrypt);
        feCryptoRequest.setSign(sign);
        log.info("fe crypto request, requestId:{}, encrypt:{}, sign:{}", feHeaderRequest.getRequestId(),
            FeOpenUtil.getLog(encrypt, feHeaderRequest.isUploadFlag()), sign);
        return feCryptoRequest;
    }

    /**
     * 添加头部参数
     *
     * @param httpRequest httpRequest
     * @param feHeaderRequest feHeaderRequest
     */
    private void addFeHeaderRequest(HttpRequest httpRequest, FeHeaderRequest feHeaderRequest) {
        // 参数添加头部
        httpRequest.putHeaderParameter("App-Key", feHeaderRequest.getAppKey());
        // Header names are fixed strings. The values come straight from the header object without
        // checks, including the ones tied into the signature in encrypt.
        httpRequest.putHeaderParameter("Api-Code", feHeaderRequest.getApiCode());
        httpRequest.putHeaderParameter("Request-Id", feHeaderRequest.getRequestId());
        httpRequest.putHeaderParameter("Timestamp", feHeaderRequest.getTimestamp());
        httpRequest.putHeaderParameter("Version", feHeaderRequest.getVersion());
        httpRequest.putHeaderParameter("Sign-Method", feHeaderRequest.getSignMethod());
        httpRequest.putHeaderParameter("Grant-Type", feHeaderRequest.getGrantType());
        // Sent as "true" or "false" through String.valueOf. On upload requests the flag is true,
        // because upload sets it before encryption.
        httpRequest.putHeaderParameter("Upload-Flag", String.valueOf(feHeaderRequest.isUploadFlag()));
    }

    /**
     * 解析结果
     * 
     * @param feRequest 请求参数
     * @param httpResponse http请求结果
     */
    private <T extends FeResponse> FeCommonResponse<T> parseCommonResponse(FeRequest<T> feRequest,
                                                                           HttpResponse httpResponse) {
        // Reads the status and body before any check, so the raw reply is logged even when it is
        // then rejected.
        log.info("fe response, status:{}, reasonPhrase:{}", httpResponse.getStatus(), httpResponse.getReasonPhrase());
        // 请求结果
        byte[] httpContent = httpResponse.getHttpContent();
        String body = new String(httpContent, StandardCharsets.UTF_8);
        log.info("fe response, body:{}", FeOpenUtil.getLog(body, false));

        // 请求结果验证
        if (httpResponse.getStatus() != 200) {
            // Any status other than exactly 200, including other 2xx codes, throws with the reason
            // phrase and full body. No JSON parsing is attempted.
            throw new FeServerException("fe server error, reasonPhrase:" + httpResponse.getReasonPhrase() + ",body:"
                                        + body);
        }

        // 响应参数
        FeCommonResponse feCommonResponse = JSON.parseObject(body, FeCommonResponse.class);
        // 尝试解析value
        JSONObject jsonObject = JSON.parseObject(body);
        // When present, value is treated as a JSON object and converted with the request's
        // response class. For the crypto call this yields the cipher body and signature that
        // decrypt reads.
        Object value = jsonObject.get("value");
        if (value != null) {
            // 按响应类型转换value对象
            JSONObject valueObject = (JSONObject) value;
            feCommonResponse.setValue(valueObject.toJavaObject(feRequest.getResponseClass()));
        }

        return feCommonResponse;
    }

    /**
     * 特殊处理分页对象
     * 
     * @param feRequest 请求参数
     * @param httpResponse http请求结果
     * @param <T> 泛型
     */
    private <T extends FeResponse> FeCommonResponse<FePageResponse<T>> parsePageResponse(FeCommonPageRequest<FePageRequest<T>> feRequest,
                                                                                         HttpResponse httpResponse) {
        // Mirrors parsePageData but works from the raw HTTP body. It does no status check,
        // decryption or signature verification.
        byte[] httpContent = httpResponse.getHttpContent();
        String body = new String(httpContent, StandardCharsets.UTF_8);

        // 响应参数
        FeCommonResponse feCommonResponse = JSON.parseObject(body, FeCommonResponse.class);
        // 尝试解析value
        JSONObject jsonObject = JSON.parseObject(body);
        Object value = jsonObject.get("value");
        if (value == null) {
            return feCommonResponse;
        }

        // 特殊处理分页对象
        JSONObject valueObject = (JSONObject) value;
        // The value is converted to FePageResponse in two steps. This first step leaves valueList
        // untyped, and the step below replaces it with the typed list.
        feCommonResponse.setValue(valueObject.toJavaObject(FePageResponse.class));

        // 特殊处理valueList
        Object valueList = valueObject.get("valueList");
        if (valueList != null) {
            JSONArray valueArray = (JSONArray) valueList;
            FePageResponse fePageResponse = (FePageResponse) feCommonResponse.getValue();
            // Elements are converted with the page request's response class. An absent valueList
            // is left as the first conversion set it.
            fePageResponse.setValueList(valueArray.toJavaList(feRequest.getResponseClass()));
        }

        return feCommonResponse;
    }

    /**
     * 组装json请求
     *
     * @param feRequest feRequest
     * @return 组装好的http请求
     */
    private HttpRequest assemblyJsonRequest(FeRequest feRequest) {
        // Every request is a POST to the single configured URL. Only the headers and body differ
        // between calls.
        HttpRequest httpRequest = new HttpRequest();
        // sdk内接口相关配置以及参数配置
        httpRequest.setSysUrl(clientConfig.getUrl());
        httpRequest.setSysMethod(MethodType.POST);
        // A fixed SDK version header is sent on every request, separate from the Version header
        // taken from FeHeaderRequest.
        httpRequest.putHeaderParameter("Sdk-Version", "1.2.3");
        // toJson drops every property whose name is in ignoreSerializedFields. This keeps the
        // request's responseClass out of the JSON body.
        httpRequest.setHttpContent(toJson(feRequest).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8.name(),
            FormatType.JSON);
        return httpRequest;
    }

    /**
     * The filter is called for each property. Returning false drops that property, and the check
     * is an exact, case-sensitive name match against ignoreSerializedFields.
     */
    private String toJson(FeRequest feRequest) {
        // Used for the HTTP body and for the plaintext that gets encrypted, so both serialize alike.
        return JSON.toJSONString(feRequest, (PropertyFilter) (object, name, value) -> {
            return !this.ignoreSerializedFields.contains(name);
        });
    }
}
