/*
 * Holds a token record tied to a user id, device and platform id, and every field can only be
 * read.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class VerifyCode implements Serializable{
    private static final long serialVersionUID = -7311608748166883549L;
    private int id;
    private int userId;
    private String device;
    private int platformId;
    /**
     * Exposed only through getToken. Unlike the other beans, this class defines no toString, so
     * printing it shows Object's default form.
     */
    private String token;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getDevice() {
        return device;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getToken() {
        return token;
    }
}
