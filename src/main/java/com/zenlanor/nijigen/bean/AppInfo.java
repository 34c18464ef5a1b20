/*
 * Holds six application settings that can only be read. The fields are private and have getters
 * only, so they keep their defaults (0, false, null) unless reflection or Java deserialization
 * fills them.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class AppInfo implements Serializable{
    /**
     * Java deserialization rejects a stream whose recorded id differs from this value, so keep it
     * fixed while older serialized copies must still load.
     */
    private static final long serialVersionUID = 896470789596318267L;
    private int id;
    private String appname;
    private String appkey;
    private boolean allowUpdown;
    private int commentControl;
    private String staticDir;

    public int getId() {
        return id;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getStaticDir() {
        return staticDir;
    }

    public int getCommentControl() {
        return commentControl;
    }

    public boolean isAllowUpdown() {
        return allowUpdown;
    }
}
