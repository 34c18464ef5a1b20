/*
 * One user row in a fans list: an id, a picture path, a nickname, a signature and a care flag.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class FansInfo implements Serializable {
    private static final long serialVersionUID = -3696924657747961324L;

    private int userId;
    private String picPath;
    private String nickname;
    private String signature;
    private boolean care;

    public int getUserId() {
        return userId;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isCare() {
        return care;
    }

    /**
     * The only setter in the class, so a row can update care in place while every other field
     * stays as parsed.
     */
    public void setCare(boolean care) {
        this.care = care;
    }
}
