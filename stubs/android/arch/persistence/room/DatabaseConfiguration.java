// Stand-in for Room's DatabaseConfiguration: the open-helper factory, context and file name.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.content.Context;

public class DatabaseConfiguration {
    public final SupportSQLiteOpenHelper.Factory a;
    public final Context b;
    public final String c;

    DatabaseConfiguration(SupportSQLiteOpenHelper.Factory factory, Context context, String name) {
        a = factory;
        b = context;
        c = name;
    }
}
