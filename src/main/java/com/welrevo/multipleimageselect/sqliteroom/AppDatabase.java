package com.welrevo.multipleimageselect.sqliteroom;

import android.arch.b.b.d;
import android.arch.b.b.e;
import android.content.Context;

import com.welrevo.multipleimageselect.sqliteroom.dao.TrashDao;

public abstract class AppDatabase extends e {
    private static AppDatabase instance;

    /**
     * Builds on the first call and returns the same instance afterwards; the context passed on
     * later calls is not used.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    private static AppDatabase buildDatabase(final Context context) {
        return (AppDatabase) d.a(context, AppDatabase.class, "dbMYGLLARY").a().b();
    }

    public abstract TrashDao trashDao();
}
