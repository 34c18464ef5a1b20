/*
 * Summary of one content item: content and channel ids, type, title, txt and txt1, a title image,
 * three counters, a release date and the author UserInfo.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class ContentInfo implements Serializable {
    private static final long serialVersionUID = -3521289658049934810L;

    private int contentId;
    private int channelId;
    private int type;
    private String title;
    private String txt;
    private String txt1;
    private String titleImg;
    /**
     * ups, comments and views are Strings here but ints in ContentDetailInfo and
     * RecomendMediaInfo. Code that moves values between these classes must convert them.
     */
    private String ups;
    private String comments;
    private String views;
    private String releaseDate;
    private UserInfo user;

    public int getContentId() {
        return contentId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTxt() {
        return txt;
    }

    public String getTxt1() {
        return txt1;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public String getUps() {
        return ups;
    }

    public String getComments() {
        return comments;
    }

    public String getViews() {
        return views;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public UserInfo getUser() {
        return user;
    }
}
