// Stand-in for TakePhoto (com.jph.takephoto): picking pictures through the system's ACTION_GET_CONTENT.
package com.jph.takephoto.model;

/**
 * One picked picture: a copy of it in the app cache dir.
 */
public class TImage {

    public enum FromType {
        OTHER
    }

    private final String originalPath;
    private final FromType fromType;

    public TImage(String originalPath, FromType fromType) {
        this.originalPath = originalPath;
        this.fromType = fromType;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    // Pictures are not compressed here, so there is no compressed copy.
    public String getCompressPath() {
        return null;
    }

    public FromType getFromType() {
        return fromType;
    }
}
