/*
 * One page of results. valueList holds only this page's elements, while total counts all of them;
 * for example, three records at page 2 of size 2 give one element and total 3.
 */
package com.dramevik.openapi.model;

import java.util.List;

/**
 * 分页响应
 */
public class FePageResponse<T> {

    private List<T> valueList;

    private long total;

    public List<T> getValueList() {
        return valueList;
    }

    public void setValueList(List<T> valueList) {
        this.valueList = valueList;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
