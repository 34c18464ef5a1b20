/*
 * Collects the backend URLs, preference key names, app identifiers and signing helpers the screens
 * use. URL getters only append a fixed path to a base looked up on each call, so nothing is cached
 * and a changed base takes effect on the next call. Many getters come in pairs that return the
 * same path or key under two names. Editing one of a pair without the other splits callers between
 * two endpoints or two stored values.
 */
package com.zenlanor.nijigen.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Backend URLs, SharedPreferences key names, app credentials and the sign helpers. Every URL is
 * built from the system property "nijigen.api" (default http://127.0.0.1:8088), read on each call.
 * Paths are those the backend replacement (stubs/, package backend) serves.
 */
public class ApiEndpoints {

    /**
     * These fixed identity values are returned by the getters below and joined into the sign key,
     * where APP_ID must stay first.
     */
    private static final String APP_ID = "nijigen-app";
    private static final String APP_SECRET = "nijigen-secret";
    private static final String PRODUCT_ID = "nijigen";

    private static String url(String path) {
        // The path is appended with no separator. Every path here starts with a slash, so a base
        // ending in "/" joined with "/app/query" gives "//app/query" at the join.
        return System.getProperty("nijigen.api", "http://127.0.0.1:8088") + path;
    }

    public static String getAppQueryUrl() {
        return url("/app/query");
    }

    public static String getNewVersionUrl() {
        return url("/app/version");
    }

    /**
     * This returns the same path as getSendCodeUrl, just as getLoginVerifyCodeUrl matches
     * getLoginUrl: each pair is one endpoint.
     */
    public static String getLoginGetCodeUrl() {
        return url("/login/getCode");
    }

    public static String getSendCodeUrl() {
        return url("/login/getCode");
    }

    public static String getLoginVerifyCodeUrl() {
        return url("/login/verifyCode");
    }

    public static String getLoginUrl() {
        return url("/login/verifyCode");
    }

    /**
     * Returns the third-party login path, not the token path that getLoginTokenUrl returns despite
     * the similar names.
     */
    public static String getLoginGetTokenUrl() {
        return url("/login/thirdParty");
    }

    public static String getLoginTokenUrl() {
        return url("/login/token");
    }

    public static String getLogoutUrl() {
        return url("/login/logout");
    }

    public static String getBindUrl() {
        return url("/user/bind");
    }

    public static String getBindThirdAccountUrl() {
        return url("/user/bind");
    }

    public static String getUnbindUrl() {
        return url("/user/unbind");
    }

    /**
     * In paths ending in a slash, like this one, whatever the caller appends becomes the last path
     * segment. Appending a leading slash as well would double it.
     */
    public static String getUserQueryBindUrl() {
        return url("/user/binds/");
    }

    public static String getUserQueryUrl() {
        return url("/user/query/");
    }

    public static String getUserInfoUrl() {
        return url("/user/query/");
    }

    public static String getUserUpdateUrl() {
        return url("/user/update/");
    }

    public static String getUpdateUserInfoUrl() {
        return url("/user/update/");
    }

    public static String getUserUpdatePicPathUrl() {
        return url("/user/avatar/");
    }

    public static String getUpdateAvatarUrl() {
        return url("/user/avatar/");
    }

    public static String getUserCountUrl() {
        return url("/user/count/");
    }

    public static String getUserHomepageUrl() {
        return url("/user/homepage");
    }

    public static String getUserFansListUrl() {
        return url("/user/fans/");
    }

    public static String getUserCareListUrl() {
        return url("/user/cares/");
    }

    public static String getUserCareUrl() {
        return url("/user/care");
    }

    public static String getCareUrl() {
        return url("/user/care");
    }

    public static String getUserUncareUrl() {
        return url("/user/uncare");
    }

    public static String getCancelCareUrl() {
        return url("/user/uncare");
    }

    public static String getQnTokenUrl() {
        return url("/qiniu/token");
    }

    public static String getUploadTokenUrl() {
        return url("/qiniu/token");
    }

    public static String getChannelListUrl() {
        return url("/channel/list");
    }

    public static String getChannelSuperListUrl() {
        // The name says super list, but the path is the channel home path, and only the path
        // reaches the server.
        return url("/channel/home");
    }

    public static String getTagListUrl() {
        return url("/tag/list");
    }

    public static String getTopicListUrl() {
        return url("/topic/list");
    }

    public static String getAdListUrl() {
        return url("/ad/list");
    }

    public static String getActivityUrl() {
        return url("/activity");
    }

    public static String getContentListUrl() {
        return url("/content/list");
    }

    public static String getContentDetailUrl() {
        return url("/content/detail/");
    }

    public static String getContentTagsUrl() {
        return url("/content/tags/");
    }

    /**
     * Detail, tags, view, related and delete all end with a slash, so each is completed by
     * appending to the returned string.
     */
    public static String getContentViewUrl() {
        return url("/content/view/");
    }

    public static String getContentRelatedListUrl() {
        return url("/content/related/");
    }

    public static String getContentDeleteUrl() {
        return url("/content/delete/");
    }

    /**
     * Release and publish are separate paths: this one gives release, and
     * getReleaseContentDetailUrl gives publish with a trailing slash.
     */
    public static String getReleaseContentUrl() {
        return url("/content/release");
    }

    public static String getReleaseContentDetailUrl() {
        return url("/content/publish/");
    }

    public static String getContentCollectionListUrl() {
        return url("/content/collections/");
    }

    public static String getContentCollectionUrl() {
        return url("/content/collect");
    }

    public static String getCollectUrl() {
        return url("/content/collect");
    }

    /**
     * The uncollect path is shared with getCancelCollectUrl, just as getContentCollectionUrl and
     * getCollectUrl share the collect path.
     */
    public static String getContentCollectionDeleteUrl() {
        return url("/content/uncollect");
    }

    public static String getCancelCollectUrl() {
        return url("/content/uncollect");
    }

    public static String getContentUpUrl() {
        return url("/content/up");
    }

    public static String getUpUrl() {
        return url("/content/up");
    }

    public static String getCommentListUrl() {
        return url("/comment/list/");
    }

    public static String getContentCommentListUrl() {
        return url("/comment/list/");
    }

    public static String getSendCommentUrl() {
        return url("/comment/send");
    }

    public static String getContentCommentUrl() {
        return url("/comment/send");
    }

    /**
     * Received and sent comments use separate slash-terminated paths, both distinct from the
     * per-content comment list.
     */
    public static String getCommentReceiveUrl() {
        return url("/comment/received/");
    }

    public static String getCommentSendUrl() {
        return url("/comment/sent/");
    }

    public static String getReportListUrl() {
        return url("/report/types");
    }

    public static String getCommentReportUrl() {
        return url("/comment/report");
    }

    /**
     * Returns the feedback path, whatever the reply in the name suggests.
     */
    public static String getCompleteReplyUrl() {
        return url("/feedback");
    }

    /**
     * This and the next getter return page paths rather than API paths on the same base, so shared
     * links follow the configured base too.
     */
    public static String getShareUrl() {
        return url("/h5/post.html");
    }

    public static String getVideoSharePageUrl() {
        return url("/h5/video.html");
    }

    // SharedPreferences key names. RegisterActivity writes the profile under getNicknameKey() and
    // the like; the other screens read getUserNicknameKey() and the like: each pair names one key.

    public static String getTokenKey() {
        return "token";
    }

    public static String getUserIdKey() {
        return "user_id";
    }

    public static String getUserNicknameKey() {
        return "user_nickname";
    }

    public static String getNicknameKey() {
        return "user_nickname";
    }

    public static String getUserSignatureKey() {
        return "user_signature";
    }

    public static String getSignatureKey() {
        return "user_signature";
    }

    public static String getUserGenderKey() {
        return "user_gender";
    }

    public static String getGenderKey() {
        return "user_gender";
    }

    public static String getUserBirthdayKey() {
        return "user_birthday";
    }

    public static String getBirthdayKey() {
        return "user_birthday";
    }

    public static String getUserConstellationKey() {
        return "user_constellation";
    }

    public static String getConstellationKey() {
        return "user_constellation";
    }

    public static String getUserHeadPathKey() {
        return "user_head_path";
    }

    public static String getPicPathKey() {
        return "user_head_path";
    }

    public static String getUserCityKey() {
        return "user_city";
    }

    public static String getLocationKey() {
        return "user_city";
    }

    /**
     * Keys from here on have no second name, so each is read and written through its single
     * getter.
     */
    public static String getAppStaticDirKey() {
        return "app_static_dir";
    }

    public static String getWeixinOpenIdKey() {
        return "weixin_open_id";
    }

    public static String getQqOpenIdKey() {
        return "qq_open_id";
    }

    public static String getWeiboOpenIdKey() {
        return "weibo_open_id";
    }

    /**
     * A caller that joins getAppId() and getAppSecret() in that order gets the same string as
     * getSignKey().
     */
    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    public static String getProductId() {
        return PRODUCT_ID;
    }

    // The four ways the screens compute the "sign" header all come down to
    // md5(appId + appSecret [+ body]): sign and getSign are md5, the sign key is appId + appSecret,
    // the salt and the time stamp are empty.

    public static String getSignKey() {
        // This is plain concatenation with no separator, so swapping the order would change every
        // sign.
        return APP_ID + APP_SECRET;
    }

    public static String getSignSalt() {
        return "";
    }

    public static String getTimeStamp() {
        return "";
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            // MD5 always yields 16 bytes, so the hex string is always 32 characters long.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff lifts the signed byte into 0..255 so that %02x prints two hex digits:
                // byte -1 becomes 255 and "ff", and byte 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * sign and getSign both call md5 directly, so all three give identical output for the same
     * text.
     */
    public static String sign(String text) {
        return md5(text);
    }

    public static String getSign(String text) {
        return md5(text);
    }
}
