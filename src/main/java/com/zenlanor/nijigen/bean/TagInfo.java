/*
 * One tag with an id and a name. Both have setters, so a tag can be built locally as well as
 * parsed.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class TagInfo implements Serializable {
    private static final long serialVersionUID = 3977152430548447983L;

    private int tagId;
    private String tagName;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
