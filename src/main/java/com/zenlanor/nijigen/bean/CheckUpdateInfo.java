/*
 * Carries update data that can be changed: a download url, an int level, a description and a
 * title. Every field has a matching setter, so the object stays mutable after it is built.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class CheckUpdateInfo implements Serializable{
    private static final long serialVersionUID = 7033067863375690398L;

    private String downloadUrl;
    /**
     * Kept as a plain int with no range check. The setter stores any value, including 0 and
     * negatives.
     */
    private int updateLevel;
    private String updateDescription;
    private String updateTitle;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getUpdateLevel() {
        return updateLevel;
    }

    public void setUpdateLevel(int updateLevel) {
        this.updateLevel = updateLevel;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    @Override
    public String toString() {
        // The three strings are wrapped in single quotes and the level is printed bare. For
        // example, level 2 with a null title prints updateLevel=2 and updateTitle='null'.
        return "CheckUpdateInfo{" +
            "downloadUrl='" + downloadUrl + '\'' +
            ", updateLevel=" + updateLevel +
            ", updateDescription='" + updateDescription + '\'' +
            ", updateTitle='" + updateTitle + '\'' +
            '}';
    }
}
