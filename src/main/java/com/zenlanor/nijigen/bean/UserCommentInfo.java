/*
 * One comment entry: the commenting user, its text and create time, a buser with btext, and the
 * id, channel id, title and title image of the content it belongs to.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class UserCommentInfo implements Serializable {
    private static final long serialVersionUID = -1295574776892591065L;

    private UserInfo user;
    private String text;
    private String createTime;
    /**
     * buser and btext are a second UserInfo and text carried beside the main pair. They stay null
     * when the reply omits them.
     */
    private UserInfo buser;
    private String btext;
    private int contentId;
    private int channelId;
    private String title;
    private String titleImg;

    public UserInfo getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public String getCreateTime() {
        return createTime;
    }

    public UserInfo getBuser() {
        return buser;
    }

    public String getBtext() {
        return btext;
    }

    public int getContentId() {
        return contentId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImg() {
        return titleImg;
    }
}
