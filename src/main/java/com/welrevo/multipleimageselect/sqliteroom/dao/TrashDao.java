/*
 * Declares lookup of a trash entry by temp file name, plus single and batch inserts.
 */
package com.welrevo.multipleimageselect.sqliteroom.dao;

import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import java.util.List;

public interface TrashDao {
    TrashEntry findByTempFileName(String fileName);

    long insert(TrashEntry persons);

    void insertAll(List<TrashEntry> persons);
}
