/*
 * Adds page number and size to a caller's FePageRequest, which travels in data. Nothing here
 * checks the numbers.
 */
package com.dramevik.openapi.model;

/**
 * 分页请求：页码、页大小，以及调用方的分页请求
 */
public class FeCommonPageRequest<T extends FePageRequest> extends FeRequest {

    /**
     * Both page fields are Integer, so an unset value is null. The FeGatewayStub rejects either
     * below 1 with Page.Invalid.
     */
    private Integer pageNo;

    private Integer pageSize;

    private T data;

    /**
     * The page's elements are parsed into the response class of the wrapped request.
     */
    @Override
    public Class getResponseClass() {
        // setData must be called first; while data is null this throws NullPointerException.
        return data.getResponseClass();
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
