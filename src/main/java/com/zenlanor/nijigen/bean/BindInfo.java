/*
 * Holds one record that links a user id to an open id and username on a given platform id. It can
 * only be read, because no setter or constructor assigns the fields.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class BindInfo implements Serializable{
    /**
     * Java deserialization checks this id against the stream, so changing it makes earlier
     * serialized copies unreadable.
     */
    private static final long serialVersionUID = -399024858245063102L;

    private int id;
    private int userId;
    private String openId;
    private String openUsername;
    private int platformId;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenUsername() {
        return openUsername;
    }

    public int getPlatformId() {
        return platformId;
    }

    @Override
    public String toString() {
        return "BindInfo{" +
            "id=" + id +
            ", userId=" + userId +
            ", openId='" + openId + '\'' +
            ", openUsername='" + openUsername + '\'' +
            ", platformId=" + platformId +
            '}';
    }
}
