/*
 * Describes a topic: ids, a tag, two names, a description, an image, a priority, two long
 * timestamps, a status flag and a count. Every field is private and can only be read. toString
 * lists all twelve fields.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class Topic implements Serializable{
    private static final long serialVersionUID = -6219023640276050721L;

    private int id;
    private int tagId;
    private String tagName;
    private String topicName;
    private String topicName2;
    private String description;
    private String titleImg;
    private int priority;
    /**
     * Both time fields are longs with no unit conversion in this class. They are returned and
     * printed exactly as stored.
     */
    private long createTime;
    private long updateTime;
    /**
     * A boolean flag that defaults to false when it is never filled. It is exposed through
     * isStatus.
     */
    private boolean status;
    /**
     * Held as a String rather than a number, so getCount returns it unparsed, and it may be null.
     */
    private String count;

    public int getId() {
        return id;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicName2() {
        return topicName2;
    }

    public String getDescription() {
        return description;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public int getPriority() {
        return priority;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isStatus() {
        return status;
    }

    public String getCount() {
        return count;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    @Override
    public String toString() {
        // String fields are quoted and numbers and booleans are printed bare. A Topic with only id
        // 5 set prints id=5, topicName='null' and status=false.
        return "Topic{" +
                "id=" + id +
                ", tagId=" + tagId +
                ", tagName='" + tagName + '\'' +
                ", topicName='" + topicName + '\'' +
                ", topicName2='" + topicName2 + '\'' +
                ", description='" + description + '\'' +
                ", titleImg='" + titleImg + '\'' +
                ", priority=" + priority +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", status=" + status +
                ", count='" + count + '\'' +
                '}';
    }
}
