/*
 * Read-only record of one banner entry: a name, a title image, a type, a URL, a channel type and a
 * content id. With no setters, only reflection-based parsing or deserialization fills the fields.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class BannerInfo implements Serializable {
    private static final long serialVersionUID = -2875293200062377941L;

    private String adName;
    private String titleImg;
    private int type;
    private String url;
    private int channelType;
    private int contentId;

    public String getAdName() {
        return adName;
    }

    public String getTitleImg() {
        return titleImg;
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
