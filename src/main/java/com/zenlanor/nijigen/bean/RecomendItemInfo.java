/*
 * One page of ContentInfo records with the paging fields pageNum, pageSize, size, pages and total.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class RecomendItemInfo implements Serializable {
    private static final long serialVersionUID = -2710643736215022197L;

    private int pageNum;
    private int pageSize;
    private int size;
    private int pages;
    private int total;
    /**
     * These items carry their counters as Strings, unlike the int counters of RecomendMediaInfo.
     */
    private List<ContentInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getSize() {
        return size;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public List<ContentInfo> getList() {
        return list;
    }
}
