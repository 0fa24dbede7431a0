/*
 * Implemented by FileImageInfo; callers read a file's size and type through this interface.
 */
package com.welrevo.multipleimageselect.helpers;

/**
 * Size in pixels and type of an image.
 */
public interface ImageInfo {
    int getWidth();

    int getHeight();

    String getMimeType();
}
