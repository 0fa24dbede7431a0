// Stand-in for Room's RoomOpenHelper: creates the tables, checks the schema hash and hands on to the generated delegate.
package android.arch.b.b;

import android.database.Cursor;

public class g extends android.arch.b.a.c.Callback {
    private final g.a_2 delegate;
    private final String identityHash;

    public g(android.arch.b.b.a_2 configuration, g.a_2 delegate, String identityHash) {
        super(delegate.version);
        this.delegate = delegate;
        this.identityHash = identityHash;
    }

    @Override
    public void onCreate(android.arch.b.a.b db) {
        delegate.b(db);
        delegate.d(db);
    }

    @Override
    public void onUpgrade(android.arch.b.a.b db, int oldVersion, int newVersion) {
        // no migrations are given: the tables are made again
        delegate.a(db);
        delegate.b(db);
    }

    @Override
    public void onOpen(android.arch.b.a.b db) {
        String found = null;
        Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = ?", new Object[]{42L});
        try {
            if (cursor.moveToFirst()) found = cursor.getString(0);
        } finally {
            cursor.close();
        }
        if (!identityHash.equals(found)) {
            throw new IllegalStateException("Room cannot verify the data integrity: schema changed without a version change");
        }
        delegate.e(db);
        delegate.c(db);
    }

    /** The generated part: drop, create, open, created and schema check. */
    public abstract static class a_2 {
        final int version;

        public a_2(int version) {
            this.version = version;
        }

        // dropAllTables
        public abstract void a(android.arch.b.a.b db);

        // createAllTables
        public abstract void b(android.arch.b.a.b db);

        // onOpen
        public abstract void c(android.arch.b.a.b db);

        // onCreate
        protected abstract void d(android.arch.b.a.b db);

        // validateMigration
        protected abstract void e(android.arch.b.a.b db);
    }
}
