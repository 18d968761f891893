package com.dramevik.openapi.model;

/**
 * @Description: 分页请求类
 */
public abstract class FePageRequest<T extends FeResponse> extends FeRequest<T> {


}
