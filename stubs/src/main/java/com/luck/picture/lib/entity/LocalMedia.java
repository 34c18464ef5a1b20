// Stand-in for PictureSelector 2.x (not served): one picked file; compress and crop hand the picked path through as compressPath and cutPath.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Only three paths are kept here; the library also keeps duration, type and compressed flags.
 */
public class LocalMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String compressPath;
    private String cutPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }
}
