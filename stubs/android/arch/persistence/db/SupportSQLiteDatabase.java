// Stand-in for Room's SupportSQLiteDatabase: a thin wrapper over the framework SQLiteDatabase.
package android.arch.persistence.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

public class SupportSQLiteDatabase {
    final SQLiteDatabase db;

    public SupportSQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public SupportSQLiteStatement compileStatement(String sql) {
        return new SupportSQLiteStatement(db.compileStatement(sql));
    }

    /** Runs a query, binding each argument by its type (null, Long or text). */
    public Cursor query(String sql, final Object[] args) {
        // Any argument other than null or a Long is bound as its toString text, unlike the
        // library, which binds Integer, Double and byte[] by their own types.
        return db.rawQueryWithFactory((d, driver, table, q) -> {
            for (int i = 0; i < args.length; i++) {
                Object v = args[i];
                if (v == null) q.bindNull(i + 1);
                else if (v instanceof Long) q.bindLong(i + 1, (Long) v);
                else q.bindString(i + 1, v.toString());
            }
            return new SQLiteCursor(driver, table, q);
        }, sql, null, null);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
