/*
 * Read-only summary of one content item: id, title, title image, the author UserInfo and the
 * counters ups, comments and views.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class RecomendMediaInfo implements Serializable {
    private static final long serialVersionUID = -1146077295382899385L;

    private int contentId;
    private String title;
    private String titleImg;
    private UserInfo user;
    private int ups;
    private int comments;
    /**
     * The counters are ints, so a key missing from the reply parses to 0 rather than null.
     */
    private int views;

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public UserInfo getUser() {
        return user;
    }

    public int getUps() {
        return ups;
    }

    public int getComments() {
        return comments;
    }

    public int getViews() {
        return views;
    }
}
