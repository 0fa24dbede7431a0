// Stand-in for Room's DatabaseConfiguration: the open-helper factory, context and file name.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.content.Context;

public class DatabaseConfiguration {
    public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;
    public final Context context;
    public final String name;

    DatabaseConfiguration(SupportSQLiteOpenHelper.Factory factory, Context context, String name) {
        sqliteOpenHelperFactory = factory;
        this.context = context;
        this.name = name;
    }
}
