// Stand-in for Room's SupportSQLiteStatement: wraps a framework SQLiteStatement.
package android.arch.persistence.db;

import android.database.sqlite.SQLiteStatement;

/**
 * A concrete class forwarding to SQLiteStatement; in Room this is an interface.
 */
public class SupportSQLiteStatement {
    private final SQLiteStatement stmt;

    SupportSQLiteStatement(SQLiteStatement stmt) {
        this.stmt = stmt;
    }

    public void bindNull(int index) {
        stmt.bindNull(index);
    }

    public void bindLong(int index, long value) {
        stmt.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        stmt.bindString(index, value);
    }

    public void clearBindings() {
        stmt.clearBindings();
    }

    public long executeInsert() {
        return stmt.executeInsert();
    }

    public void close() {
        stmt.close();
    }
}
