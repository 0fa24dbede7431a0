// Stand-in for Room's RoomOpenHelper: creates the tables, checks the schema hash and hands on to the generated delegate.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.database.Cursor;

public class RoomOpenHelper extends SupportSQLiteOpenHelper.Callback {
    private final Delegate delegate;
    private final String identityHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash) {
        super(delegate.version);
        this.delegate = delegate;
        this.identityHash = identityHash;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        delegate.createAllTables(db);
        delegate.onCreate(db);
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        // no migrations are given: the tables are made again
        delegate.dropAllTables(db);
        // The library throws IllegalStateException here when no migration path exists and
        // destructive migration was not allowed.
        delegate.createAllTables(db);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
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
        // validateMigration runs on every open here, while the library calls it only after
        // applying migrations in onUpgrade.
        delegate.validateMigration(db);
        delegate.onOpen(db);
    }

    /** The generated part: drop, create, open, created and schema check. */
    public abstract static class Delegate {
        public final int version;

        public Delegate(int version) {
            this.version = version;
        }

        public abstract void dropAllTables(SupportSQLiteDatabase db);

        public abstract void createAllTables(SupportSQLiteDatabase db);

        public abstract void onOpen(SupportSQLiteDatabase db);

        protected abstract void onCreate(SupportSQLiteDatabase db);

        protected abstract void validateMigration(SupportSQLiteDatabase db);
    }
}
