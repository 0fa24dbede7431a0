// Stand-in for Room's EntityInsertionAdapter: compiles its INSERT and binds each entity.
package android.arch.b.b;

import android.arch.b.a.f;

public abstract class b_2<T> {
    private final e database;

    public b_2(e database) {
        this.database = database;
    }

    // createQuery
    public abstract String a();

    // bind
    public abstract void a(f stmt, T entity);

    // insertAndReturnId
    public final long a(T entity) {
        f stmt = database.compileStatement(a());
        try {
            a(stmt, entity);
            return stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    // insert
    public final void a(Iterable<? extends T> entities) {
        f stmt = database.compileStatement(a());
        try {
            for (T entity : entities) {
                stmt.clearBindings();
                a(stmt, entity);
                stmt.executeInsert();
            }
        } finally {
            stmt.close();
        }
    }
}
