/*
 * One page of UserCommentInfo records with a page number and page count, but no total, unlike
 * ActInfos and FansListInfo.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class UserCommentInfos implements Serializable {
    private static final long serialVersionUID = -3101727527882908677L;

    private int pageNum;
    private int pages;
    private List<UserCommentInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    public List<UserCommentInfo> getList() {
        return list;
    }
}
