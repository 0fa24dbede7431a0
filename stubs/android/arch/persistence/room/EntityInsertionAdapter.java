// Stand-in for Room's EntityInsertionAdapter: compiles its INSERT and binds each entity.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;

public abstract class EntityInsertionAdapter<T> {
    private final RoomDatabase database;

    public EntityInsertionAdapter(RoomDatabase database) {
        this.database = database;
    }

    // createQuery
    public abstract String a();

    public abstract void bind(SupportSQLiteStatement stmt, T entity);

    // insertAndReturnId
    public final long a(T entity) {
        SupportSQLiteStatement stmt = database.compileStatement(a());
        try {
            bind(stmt, entity);
            return stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    // insert
    public final void a(Iterable<? extends T> entities) {
        SupportSQLiteStatement stmt = database.compileStatement(a());
        try {
            for (T entity : entities) {
                stmt.clearBindings();
                bind(stmt, entity);
                stmt.executeInsert();
            }
        } finally {
            stmt.close();
        }
    }
}
