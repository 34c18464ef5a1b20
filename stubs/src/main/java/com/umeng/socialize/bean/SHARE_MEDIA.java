// Stand-in for Umeng share (not served): the platforms this app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ", "QQ"),
    QZONE("QQ", "QQ空间"),
    WEIXIN("微信", "微信"),
    WEIXIN_CIRCLE("微信", "微信朋友圈"),
    WEIXIN_FAVORITE("微信", "微信收藏");

    private final String client;
    private final String showWord;

    SHARE_MEDIA(String client, String showWord) {
        this.client = client;
        this.showWord = showWord;
    }

    /** The app that must be installed for this platform. */
    public String getClientName() {
        return client;
    }

    /** The platform's name on the share board. */
    public String getShowWord() {
        return showWord;
    }
}
