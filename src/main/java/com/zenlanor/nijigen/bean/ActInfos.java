/*
 * One page of ActInfo records together with its page number, number of pages and total count.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class ActInfos implements Serializable {
    private static final long serialVersionUID = -3720958657989204912L;

    private int pageNum;
    private int pages;
    private int total;
    /**
     * If Gson parses a reply with no list key, this stays null, so callers must check it before
     * iterating.
     */
    private List<ActInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public List<ActInfo> getList() {
        return list;
    }
}
