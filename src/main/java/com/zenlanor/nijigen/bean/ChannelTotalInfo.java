/*
 * Pairs two independent lists behind plain getters and setters. Each setter stores the list
 * reference it is given, so the caller and this object share later changes to it.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;
import java.util.List;

public class ChannelTotalInfo implements Serializable {
    private static final long serialVersionUID = -6432712252321626654L;

    private List<ChannelInfo> channellist;

    /**
     * Holds RecomendChannelInfo entries, each of which wraps one page item together with its
     * channel id and name.
     */
    private List<RecomendChannelInfo> pagelist;

    public List<ChannelInfo> getChannellist() {
        return channellist;
    }

    public void setChannellist(List<ChannelInfo> channellist) {
        this.channellist = channellist;
    }

    public List<RecomendChannelInfo> getPagelist() {
        return pagelist;
    }

    public void setPagelist(List<RecomendChannelInfo> pagelist) {
        this.pagelist = pagelist;
    }

    @Override
    public String toString() {
        // Prints each list through the list's own toString, which covers every element, or prints
        // null when the list is unset.
        return "ChannelTotalInfo{" +
                "channellist=" + channellist +
                ", pagelist=" + pagelist +
                '}';
    }
}
