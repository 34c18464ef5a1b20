/*
 * Plain entity that UpHistoryDao stores in the UP_HISTORY table, with one field per column and
 * only getters and setters; toString prints every field by name.
 */
package com.zenlanor.nijigen.db;

/**
 * A "like" record received by push (style "up"). time is epoch milliseconds as text; contentId
 * and channelId are numbers as text.
 */
public class UpHistory {

    /**
     * Null until the row is inserted, when the DAO sets the row id; a null id marks the object as
     * not yet stored.
     */
    private Long id;
    private String style;
    /**
     * Primitive, so a new record starts unread and the non-null READ column always has a value.
     */
    private boolean read;
    private String picpath;
    /**
     * Kept as text, so sorting on this column compares strings rather than numbers: "999" sorts
     * after "1000".
     */
    private String time;
    private String title;
    private String nickname;
    private String userId;
    private String titleImg;
    /**
     * Text like the other ids; a caller that needs the number has to parse it.
     */
    private String contentId;
    private String channelId;

    public UpHistory() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "UpHistory{id=" + id + ", style=" + style + ", read=" + read + ", picpath=" + picpath
                + ", time=" + time + ", title=" + title + ", nickname=" + nickname + ", userId=" + userId
                + ", titleImg=" + titleImg + ", contentId=" + contentId + ", channelId=" + channelId + "}";
    }
}
