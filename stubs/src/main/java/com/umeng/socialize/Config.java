// Stand-in for Umeng share (not served): Config.appName, filled from the app's label by UMShareAPI.get.
package com.umeng.socialize;

public class Config {
    public static String appName;
}
