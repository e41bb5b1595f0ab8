/*
 * Holds one page of a paged query: the current page number, the last page number, the total row
 * count and that page's records. The numeric fields are boxed and stay null until set. The result
 * list starts empty and has no setter, so callers fill it through the list that getResult()
 * returns.
 */
package com.velridex.android.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询结果：当前页、最后一页、总条数与本页记录。
 */
public class Page<T> {
    
    private Integer currentPageNo;
    
    private Integer lastPageNo;
    
    private Long    totalCount;
    
    private List<T> result = new ArrayList<T>();
    
    public Integer getCurrentPageNo() {
        return currentPageNo;
    }
    
    public void setCurrentPageNo(Integer currentPageNo) {
        this.currentPageNo = currentPageNo;
    }
    
    public Integer getLastPageNo() {
        return lastPageNo;
    }
    
    public void setLastPageNo(Integer lastPageNo) {
        this.lastPageNo = lastPageNo;
    }
    
    public Long getTotalCount() {
        return totalCount;
    }
    
    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }
    
    public List<T> getResult() {
        return result;
    }
    
}
