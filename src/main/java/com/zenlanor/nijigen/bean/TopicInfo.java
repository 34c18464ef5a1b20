/*
 * Combines one Topic with the list of TopicContentInfo items that belong to it. The object can
 * only be read, and its toString nests the output of both parts.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class TopicInfo implements Serializable{
    private static final long serialVersionUID = 4079951626524084648L;
    private Topic topic;
    /**
     * The getter hands back this list reference itself, so a caller that changes it changes the
     * object's contents.
     */
    private List<TopicContentInfo> contentList;

    public Topic getTopic() {
        return topic;
    }

    public List<TopicContentInfo> getContentList() {
        return contentList;
    }

    @Override
    public String toString() {
        return "TopicInfo{" +
                "topic=" + topic +
                ", contentList=" + contentList +
                '}';
    }
}
