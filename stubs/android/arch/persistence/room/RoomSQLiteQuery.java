// Stand-in for Room's RoomSQLiteQuery: SQL text with its bound arguments.
package android.arch.persistence.room;

public class RoomSQLiteQuery {
    final String sql;
    final Object[] args;

    private RoomSQLiteQuery(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static RoomSQLiteQuery acquire(String sql, int argCount) {
        return new RoomSQLiteQuery(sql, argCount);
    }

    /**
     * Only null and text can be bound here; the library also has bindLong, bindDouble and
     * bindBlob.
     */
    public void bindNull(int index) {
        args[index - 1] = null;
    }

    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    // nothing is pooled here
    public void release() {
    }
}
