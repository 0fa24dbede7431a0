/*
 * Implements the trash DAO on Room. The constructor builds one insertion adapter that writes each
 * TrashEntry as an INSERT OR REPLACE row, and both insert methods run that adapter inside a
 * transaction. findByTempFileName runs a one-parameter query and maps the first matching row back
 * into a TrashEntry, or returns null.
 */
package com.welrevo.multipleimageselect.sqliteroom.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import java.util.List;

public class TrashDaoImpl implements TrashDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfTrashEntry;

    public TrashDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTrashEntry = new EntityInsertionAdapter<TrashEntry>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next autoincrement
                // id; any other id replaces the row with that key, so id 0 adds a row while id 5
                // overwrites row 5.
                return "INSERT OR REPLACE INTO `tblTrash`(`id`,`fileName`,`tempFileName`,`path`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrashEntry value) {
                // Positions 1 to 4 follow the column order in createQuery: id, fileName,
                // tempFileName, path.
                stmt.bindLong(1, value.getId());
                // Null strings are bound through stmt.bindNull(index) instead of bindString's
                // two-argument form.
                if (value.getFileName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFileName());
                }
                if (value.getTempFileName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTempFileName());
                }
                if (value.getPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPath());
                }
            }
        };
    }

    @Override
    public long insert(TrashEntry values) {
        long _result;
        // endTransaction() in finally always runs, while setTransactionSuccessful() is reached only when the insert did not throw.
        __db.beginTransaction();
        try {
            // The returned value is the SQLite row id of the row just inserted or replaced.
            _result = __insertionAdapterOfTrashEntry.insertAndReturnId(values);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    @Override
    public TrashEntry findByTempFileName(String fileName) {
        // tempFileName has no unique constraint, so several rows may match; only the first row the
        // cursor yields is returned.
        final String _sql = "SELECT * FROM tblTrash WHERE tempFileName=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name binds NULL, and tempFileName=NULL is never true in SQL, so null input finds
        // no row and returns null.
        if (fileName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fileName);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indexes are looked up by name, so the mapping does not depend on the column order of
            // SELECT *; a missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
            final int _cursorIndexOfTempFileName = _cursor.getColumnIndexOrThrow("tempFileName");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final TrashEntry _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpTempFileName;
                _tmpTempFileName = _cursor.getString(_cursorIndexOfTempFileName);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _result = new TrashEntry(_tmpId, _tmpFileName, _tmpTempFileName, _tmpPath);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(List<TrashEntry> images) {
        // The rows commit together or not at all: if any element fails, setTransactionSuccessful
        // is skipped and the earlier rows are rolled back.
        __db.beginTransaction();
        try {
            // The whole list goes through one call inside the try, and endTransaction() still runs if any
            // element fails.
            __insertionAdapterOfTrashEntry.insert(images);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
