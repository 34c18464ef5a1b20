/*
 * Read-only record of a title image, create and end times, a status flag, a type, a URL, a channel
 * type and a content id, exposed through getters only.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class ActInfo implements Serializable {
    /**
     * Fixed, so Java serialization still accepts stored or passed instances after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 2671521945691753783L;

    private String titleImg;
    private long createTime;
    private long endTime;
    private boolean status;
    private int type;
    private String url;
    private int channelType;
    private int contentId;

    public String getTitleImg() {
        return titleImg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getContentId() {
        return contentId;
    }
}
