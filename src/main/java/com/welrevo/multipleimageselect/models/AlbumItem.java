/*
 * Plain holder whose public fields are filled by the constructor and read directly.
 */
package com.welrevo.multipleimageselect.models;

/**
 * An album of the album grid: its bucket name and the path of its cover photo.
 */
public class AlbumItem {
    public String name;
    public String cover;

    public AlbumItem(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
