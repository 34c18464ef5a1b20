/*
 * Profile data for one user: picture path, nickname, location, constellation, signature and care
 * flag. It has getters only, so unlike in FansInfo, the care value cannot be changed after
 * parsing.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class HomepageInfo implements Serializable {
    private static final long serialVersionUID = -2155044242747779381L;

    private String picPath;
    private String nickname;
    private String location;
    private String constellation;
    private String signature;
    private boolean care;

    public String getPicPath() {
        return picPath;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLocation() {
        return location;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isCare() {
        return care;
    }
}
