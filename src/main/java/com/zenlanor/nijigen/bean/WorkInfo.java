/*
 * Describes one work item with a title, two text fields, counters for ups, comments and views, an
 * image, a release date and an embedded user. Its fields match part of TopicContentInfo but leave
 * out the channel, type and collection fields.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class WorkInfo implements Serializable{
    private static final long serialVersionUID = -8590817331562006153L;

    private int contentId;
    private String title;
    private String txt;
    private String txt1;
    private int ups;
    private int comments;
    private int views;
    private String titleImg;
    /**
     * Kept as a String, not a long, so any date parsing or formatting happens outside this class.
     */
    private String releaseDate;
    private UserInfo user;

    public int getContentId() {
        return contentId;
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

    public int getUps() {
        return ups;
    }

    public int getComments() {
        return comments;
    }

    public int getViews() {
        return views;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public UserInfo getUser() {
        return user;
    }

    @Override
    public String toString() {
        // The release date is printed in quotes because it is a String, while the counters are
        // printed bare and the user is printed through its own toString.
        return "WorkInfo{" +
            "contentId=" + contentId +
            ", title='" + title + '\'' +
            ", txt='" + txt + '\'' +
            ", txt1='" + txt1 + '\'' +
            ", ups=" + ups +
            ", comments=" + comments +
            ", views=" + views +
            ", titleImg='" + titleImg + '\'' +
            ", releaseDate='" + releaseDate + '\'' +
            ", user=" + user +
            '}';
    }
}
