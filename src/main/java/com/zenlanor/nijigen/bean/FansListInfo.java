/*
 * One page of FansInfo records with the same paging fields as ActInfos: page number, page count
 * and total.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class FansListInfo implements Serializable {
    private static final long serialVersionUID = -533446135244924212L;

    private int pageNum;
    private int pages;
    private int total;
    private List<FansInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public List<FansInfo> getList() {
        return list;
    }
}
