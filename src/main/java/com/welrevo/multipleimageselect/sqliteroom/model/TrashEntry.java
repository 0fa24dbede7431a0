/*
 * Read-only record; the getters return the constructor values unchanged, and nothing here touches
 * the file or the table.
 */
package com.welrevo.multipleimageselect.sqliteroom.model;

/**
 * A row of tblTrash: the original file name, the name the file has in the trash folder and the
 * path it came from.
 */
public class TrashEntry {
    private int id;
    private String fileName;
    private String tempFileName;
    private String path;

    public TrashEntry(String fileName, String tempFileName, String path) {
        // Sets id to 0; the four-argument form is for entries whose id is already known.
        this(0, fileName, tempFileName, path);
    }

    public TrashEntry(int id, String fileName, String tempFileName, String path) {
        this.id = id;
        this.fileName = fileName;
        this.tempFileName = tempFileName;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public String getPath() {
        return path;
    }
}
