/*
 * Read-only row holder; size and date are stored as ready-made display text, so it does no
 * formatting or parsing itself.
 */
package com.welrevo.multipleimageselect.models;

/**
 * A row of the zip list: name, size text, date text and path of the zip file.
 */
public class ZipFileItem {
    private String fileName;
    private String size;
    private String date;
    private String path;

    /**
     * All four values are kept exactly as passed, including null.
     */
    public ZipFileItem(String fileName, String size, String date, String path) {
        this.fileName = fileName;
        this.size = size;
        this.date = date;
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }
}
