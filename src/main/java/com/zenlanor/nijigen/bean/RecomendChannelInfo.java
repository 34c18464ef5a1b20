/*
 * Ties a channel name and id to a single RecomendItemInfo page. All three fields can be set, and a
 * setter replaces the stored value without any check.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class RecomendChannelInfo implements Serializable {

    private static final long serialVersionUID = 3798451000739074421L;

    private String channelName;
    /**
     * Holds the reference it was given. A null here is kept and is printed as page=null.
     */
    private RecomendItemInfo page;
    private int channelId;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public RecomendItemInfo getPage() {
        return page;
    }

    public void setPage(RecomendItemInfo page) {
        this.page = page;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }


    @Override
    public String toString() {
        // The nested page is printed through its own toString. The channel name is quoted, and the
        // channel id is printed as an int.
        return "RecomendChannelInfo{" +
                "channelName='" + channelName + '\'' +
                ", page=" + page +
                ", channelId=" + channelId +
                '}';
    }
}
