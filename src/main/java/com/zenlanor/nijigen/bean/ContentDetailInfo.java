/*
 * Full detail of one content item: title, txt, int counters, the release date as a string, the
 * author UserInfo, a media list, a tag list and the three flags care, collection and up.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class ContentDetailInfo implements Serializable {
    private static final long serialVersionUID = -172237242060633201L;

    private String title;
    private String txt;
    private int ups;
    private int comments;
    private int views;
    private String releaseDate;
    private UserInfo user;
    private List<ContentMediaInfo> contentMediaList;
    /**
     * The getter is spelled getcTagList, with a lower-case c that matches this field name; callers
     * must use that spelling.
     */
    private List<TagInfo> cTagList;
    private boolean care;
    private boolean collection;
    private boolean up;

    public String getTitle() {
        return title;
    }

    public String getTxt() {
        return txt;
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

    public String getReleaseDate() {
        return releaseDate;
    }

    public UserInfo getUser() {
        return user;
    }

    public List<ContentMediaInfo> getContentMediaList() {
        return contentMediaList;
    }

    public List<TagInfo> getcTagList() {
        return cTagList;
    }

    public boolean isCare() {
        return care;
    }

    /**
     * care is the only flag with a setter, so a screen can flip it in place after a follow change.
     * collection and up stay as parsed.
     */
    public void setCare(boolean care) {
        this.care = care;
    }

    public boolean isCollection() {
        return collection;
    }

    public boolean isUp() {
        return up;
    }
}
