// Stand-in for Room's RoomDatabase: opens through its generated open helper and runs queries and transactions.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

public abstract class RoomDatabase {
    // mDatabase: the open database, set by the open helper's onOpen
    protected volatile SupportSQLiteDatabase a;
    // callbacks told of create and open
    protected List<Callback> mCallbacks;
    private SupportSQLiteOpenHelper helper;

    protected abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration);

    protected abstract InvalidationTracker createInvalidationTracker();

    void init(DatabaseConfiguration configuration) {
        helper = createOpenHelper(configuration);
        createInvalidationTracker();
    }

    // internalInitInvalidationTracker: the tracker has no observers to set up here
    protected void a(SupportSQLiteDatabase db) {
    }

    SupportSQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public Cursor query(RoomSQLiteQuery query) {
        return db().query(query.sql, query.args);
    }

    public SupportSQLiteStatement compileStatement(String sql) {
        return db().compileStatement(sql);
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    /** Told when the database is created or opened. */
    public abstract static class Callback {
        public void onCreate(SupportSQLiteDatabase db) {
        }

        public void onOpen(SupportSQLiteDatabase db) {
        }
    }

    /** Builds the generated class named after the database class plus "_Impl". */
    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        // queries run on any thread here
        public Builder<T> allowMainThreadQueries() {
            // Sets no flag: nothing here checks the calling thread, while the library throws on
            // main-thread queries unless this was called.
            return this;
        }

        @SuppressWarnings("unchecked")
        public T build() {
            T db;
            try {
                db = (T) Class.forName(klass.getName() + "_Impl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("cannot find implementation for " + klass.getName(), ex);
            }
            db.init(new DatabaseConfiguration(new SupportSQLiteOpenHelper.Factory(), context.getApplicationContext(), name));
            return db;
        }
    }
}
