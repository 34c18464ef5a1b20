// Stand-in for Umeng share (not served): a web page to share; the stand-in sends nothing, so it keeps nothing of it.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
