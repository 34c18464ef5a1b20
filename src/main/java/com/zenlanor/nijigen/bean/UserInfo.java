/*
 * Public profile of one user, embedded in the comment and content records and listed in
 * MyCareInfos.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 926932650219630255L;

    private int userId;
    private String nickname;
    private String signature;
    /**
     * gender is an int here but a String in ThirdUserinfo, so values taken from one must be
     * converted for the other.
     */
    private int gender;
    private String birthday;
    private String constellation;
    private String picPath;
    private String location;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getLocation() {
        return location;
    }
}
