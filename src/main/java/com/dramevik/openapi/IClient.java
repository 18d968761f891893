package com.dramevik.openapi;

import com.dramevik.openapi.exceptions.FeClientException;
import com.dramevik.openapi.exceptions.FeServerException;
import com.dramevik.openapi.model.FeCommonPageRequest;
import com.dramevik.openapi.model.FeCommonResponse;
import com.dramevik.openapi.model.FeHeaderRequest;
import com.dramevik.openapi.model.FePageRequest;
import com.dramevik.openapi.model.FePageResponse;
import com.dramevik.openapi.model.FeRequest;
import com.dramevik.openapi.model.FeResponse;

import java.io.IOException;

/**
 * FE 客户端
 *
 */
public interface IClient {

    /**
     * FE 客户端 post请求
     * 默认json格式
     *
     * @param feRequest 业务请求参数
     * @param feHeaderRequest 头部参数
     * @return FeCommonResponse 服务端响应结果
     * @throws FeClientException 客户端参数错误异常
     * @throws FeServerException 服务端错误异常
     * @throws IOException io异常
     */
    <T extends FeResponse> FeCommonResponse post(FeRequest<T> feRequest, FeHeaderRequest feHeaderRequest)
                                                                                   throws FeClientException,
                                                                                   FeServerException, IOException;

    /**
     * FE 客户端 page请求
     * 默认json格式
     *
     * @param feRequest 业务请求参数
     * @param feHeaderRequest 头部参数
     * @return FeCommonResponse 服务端响应结果
     * @throws FeClientException 客户端参数错误异常
     * @throws FeServerException 服务端错误异常
     * @throws IOException io异常
     */
    <T extends FeResponse> FeCommonResponse<FePageResponse<T>> page(FeCommonPageRequest<FePageRequest<T>> feRequest,
                                                                        FeHeaderRequest feHeaderRequest)
            throws FeClientException, FeServerException, IOException;

    /**
     * FE 文件上传
     * 默认json格式
     * 
     * @param feRequest 业务请求参数
     * @param feHeaderRequest 头部参数
     * @return FeCommonResponse 服务端响应结果
     * @throws FeClientException 客户端参数错误异常
     * @throws FeServerException 服务端错误异常
     * @throws IOException io异常
     */
    <T extends FeResponse> FeCommonResponse<T> upload(FeRequest<T> feRequest, FeHeaderRequest feHeaderRequest)
                                                                                       throws FeClientException,
                                                                                       FeServerException, IOException;
}
