/*
 * Wraps the single path of one media entry, as listed in ContentDetailInfo's media list.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class ContentMediaInfo implements Serializable {
    private static final long serialVersionUID = -3470532647126757975L;

    private String mediaPath;

    public String getMediaPath() {
        return mediaPath;
    }
}
