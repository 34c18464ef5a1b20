/*
 * Record of one channel with an id, a name, a picture path and a type. Only the id and name have
 * setters, so an object built locally keeps a null picPath and a type of 0.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class ChannelInfo implements Serializable {
    private static final long serialVersionUID = -651203574895259915L;

    private int channelId;
    private String channelName;
    private String picPath;
    private int type;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getPicPath() {
        return picPath;
    }

    public int getType() {
        return type;
    }
}
