/*
 * Mutable holder of account strings: unionid, openid and uid, an access token and a refresh token,
 * an expiration, an icon URL, country, province, city, name, gender and language. Values are set
 * one at a time through setters, so any field not yet set stays null. Every field is a String,
 * including expiration and gender, so callers must parse them before treating them as numbers.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class ThirdUserinfo implements Serializable {
    private static final long serialVersionUID = -29024395561433171L;

    private String unionid;
    private String accessToken;
    private String expiration;
    private String iconurl;
    private String refreshToken;
    private String country;
    private String city;
    private String province;
    private String name;
    private String gender;
    private String openid;
    private String language;
    private String uid;

    /**
     * unionid, accessToken, expiration, refreshToken, country, openid and language have setters
     * but no getters. Once set, their values can be read back only through reflection or
     * serialization, for example by Gson or an ObjectOutputStream writing the whole object.
     */
    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
