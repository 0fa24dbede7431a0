// Stand-in for Room's RoomSQLiteQuery: SQL text with its bound arguments.
package android.arch.b.b;

public class h {
    final String sql;
    final Object[] args;

    private h(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    // acquire
    public static h a(String sql, int argCount) {
        return new h(sql, argCount);
    }

    // bindNull
    public void a(int index) {
        args[index - 1] = null;
    }

    // bindString
    public void a(int index, String value) {
        args[index - 1] = value;
    }

    // release: nothing is pooled here
    public void b() {
    }
}
