/*
 * Represents one content item in a topic: ids, title, two text fields, counters for ups, comments,
 * views and collections, an image, a release time, an embedded user and a type code. Every field
 * can only be read, and TopicInfo holds a list of these objects.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class TopicContentInfo implements Serializable {
    private static final long serialVersionUID = -2509979287370185284L;

    private int contentId;
    private int channelId;
    private String title;
    private String txt;
    private String txt1;
    private int ups;
    private int comments;
    private int views;
    private String titleImg;
    /**
     * A long value, unlike WorkInfo, which keeps its release date as a String. Code that moves
     * data between the two types must convert it.
     */
    private long releaseDate;
    /**
     * The embedded user object is serialized together with this object, so UserInfo must also be
     * serializable for Java serialization to succeed.
     */
    private UserInfo user;
    private int type;
    private int collections;

    public int getType() {
        return type;
    }

    public int getCollections() {
        return collections;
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

    public long getReleaseDate() {
        return releaseDate;
    }

    public UserInfo getUser() {
        return user;
    }

    @Override
    public String toString() {
        // Prints the user through its own toString and the four strings in quotes. A null user
        // prints as user=null.
        return "TopicContentInfo{" +
            "contentId=" + contentId +
            ", channelId=" + channelId +
            ", title='" + title + '\'' +
            ", txt='" + txt + '\'' +
            ", txt1='" + txt1 + '\'' +
            ", ups=" + ups +
            ", comments=" + comments +
            ", views=" + views +
            ", titleImg='" + titleImg + '\'' +
            ", releaseDate=" + releaseDate +
            ", user=" + user +
            ", type=" + type +
            ", collections=" + collections +
            '}';
    }
}
