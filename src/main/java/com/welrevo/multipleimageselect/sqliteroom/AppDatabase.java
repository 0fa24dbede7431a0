/*
 * Holds one Room database per process, built on the first getInstance call and returned unchanged
 * on later calls, with trashDao() as its data access.
 */
package com.welrevo.multipleimageselect.sqliteroom;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.welrevo.multipleimageselect.sqliteroom.dao.TrashDao;

public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    private static AppDatabase buildDatabase(final Context context) {
        // Changing this file name would open a separate database file; allowMainThreadQueries lets
        // DAO calls run on the UI thread without Room throwing.
        return Room.databaseBuilder(context, AppDatabase.class, "dbMYGLLARY").allowMainThreadQueries().build();
    }

    public abstract TrashDao trashDao();
}
