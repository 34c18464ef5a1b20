/*
 * One page of ContentCommentInfo records with its page number and page count, read-only once
 * parsed.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class ContentCommentList implements Serializable {
    private static final long serialVersionUID = 3102228744887297882L;

    private int pageNum;
    private int pages;
    private List<ContentCommentInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    public List<ContentCommentInfo> getList() {
        return list;
    }
}
