// Stand-in for Room's RoomDatabase: opens through its generated open helper and runs queries and transactions.
package android.arch.b.b;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

public abstract class e {
    // the open database, set by the open helper's onOpen
    protected volatile android.arch.b.a.b a;
    // callbacks told of create and open
    protected List<Callback> b_3;
    private android.arch.b.a.c helper;

    // createOpenHelper
    protected abstract android.arch.b.a.c b(a_2 configuration);

    // createInvalidationTracker
    protected abstract c c();

    void init(a_2 configuration) {
        helper = b(configuration);
        c();
    }

    // internalInitInvalidationTracker: the tracker has no observers to set up here
    protected void a(android.arch.b.a.b db) {
    }

    android.arch.b.a.b db() {
        return helper.getWritableDatabase();
    }

    // query
    public Cursor a(h query) {
        return db().query(query.sql, query.args);
    }

    public android.arch.b.a.f compileStatement(String sql) {
        return db().compileStatement(sql);
    }

    // beginTransaction
    public void f() {
        db().beginTransaction();
    }

    // endTransaction
    public void g() {
        db().endTransaction();
    }

    // setTransactionSuccessful
    public void h() {
        db().setTransactionSuccessful();
    }

    /** Told when the database is created or opened. */
    public abstract static class Callback {
        public void a(android.arch.b.a.b db) {
        }

        public void b(android.arch.b.a.b db) {
        }
    }

    /** Builds the generated class named after the database class plus "_Impl". */
    public static class Builder<T extends e> {
        private final Context context;
        private final Class<T> klass;
        private final String name;

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        // allowMainThreadQueries: queries run on any thread here
        public Builder<T> a() {
            return this;
        }

        // build
        @SuppressWarnings("unchecked")
        public T b() {
            T db;
            try {
                db = (T) Class.forName(klass.getName() + "_Impl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("cannot find implementation for " + klass.getName(), ex);
            }
            db.init(new a_2(new android.arch.b.a.c.Factory(), context.getApplicationContext(), name));
            return db;
        }
    }
}
