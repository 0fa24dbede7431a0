// Stand-in for Room's SupportSQLiteOpenHelper: a framework SQLiteOpenHelper driven by its Callback.
package android.arch.b.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class c {
    private final SQLiteOpenHelper helper;

    public c(final b config) {
        helper = new SQLiteOpenHelper(config.context, config.name, null, config.callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                config.callback.onCreate(new android.arch.b.a.b(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                config.callback.onUpgrade(new android.arch.b.a.b(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                config.callback.onOpen(new android.arch.b.a.b(db));
            }
        };
    }

    public android.arch.b.a.b getWritableDatabase() {
        return new android.arch.b.a.b(helper.getWritableDatabase());
    }

    /** What the helper is told of the database's life. */
    public abstract static class Callback {
        final int version;

        public Callback(int version) {
            this.version = version;
        }

        public abstract void onCreate(android.arch.b.a.b db);

        public abstract void onUpgrade(android.arch.b.a.b db, int oldVersion, int newVersion);

        public abstract void onOpen(android.arch.b.a.b db);
    }

    /** Makes the open helper for a configuration. */
    public static class Factory {
        public c a(b config) {
            return new c(config);
        }
    }

    /** Configuration: context, file name and callback. */
    public static class b {
        final Context context;
        final String name;
        final Callback callback;

        b(Context context, String name, Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        // builder(context)
        public static Builder a(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private String name;
            private Callback callback;

            Builder(Context context) {
                this.context = context;
            }

            public Builder a(String name) {
                this.name = name;
                return this;
            }

            public Builder a(Callback callback) {
                this.callback = callback;
                return this;
            }

            public b a() {
                return new b(context, name, callback);
            }
        }
    }
}
