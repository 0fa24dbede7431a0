// Stand-in for Room's EntityInsertionAdapter: compiles its INSERT and binds each entity.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;

public abstract class EntityInsertionAdapter<T> {
    private final RoomDatabase database;

    public EntityInsertionAdapter(RoomDatabase database) {
        this.database = database;
    }

    public abstract String createQuery();

    public abstract void bind(SupportSQLiteStatement stmt, T entity);

    public final long insertAndReturnId(T entity) {
        // Each call compiles a new statement and closes it, where the library reuses one cached
        // statement across calls.
        SupportSQLiteStatement stmt = database.compileStatement(createQuery());
        try {
            bind(stmt, entity);
            return stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    public final void insert(Iterable<? extends T> entities) {
        SupportSQLiteStatement stmt = database.compileStatement(createQuery());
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
