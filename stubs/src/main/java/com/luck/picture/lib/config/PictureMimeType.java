// Stand-in for PictureSelector 2.x (not served): the media kinds a gallery can show.
package com.luck.picture.lib.config;

/**
 * This offers only images and videos; the library also has kinds for all media and for audio.
 */
public final class PictureMimeType {
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return IMAGE;
    }

    public static int ofVideo() {
        return VIDEO;
    }
}
