/*
 * One comment with its id, a status, the commenting UserInfo, its text, the create time as a
 * string, a rownum and a nested pcomment.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class ContentCommentInfo implements Serializable {
    private static final long serialVersionUID = -3026239342489546536L;

    private int commentId;
    private int status;
    private UserInfo user;
    private String text;
    private String createTime;
    private int rownum;
    /**
     * Because this field has the enclosing type, the structure is recursive: each pcomment may
     * hold its own pcomment, and the chain ends at null.
     */
    private ContentCommentInfo pcomment;

    public int getCommentId() {
        return commentId;
    }

    public int getStatus() {
        return status;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getRownum() {
        return rownum;
    }

    public ContentCommentInfo getPcomment() {
        return pcomment;
    }
}
