/*
 * Supplies Room's concrete database: it builds the SQLite open helper whose callbacks create,
 * drop, open and validate the single tblTrash table, registers that table with the invalidation
 * tracker, and hands out one shared TrashDaoImpl. The identity hash given to RoomOpenHelper must
 * match the one written into room_master_table, since Room compares them when it opens an existing
 * file.
 */
package com.welrevo.multipleimageselect.sqliteroom;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.welrevo.multipleimageselect.sqliteroom.dao.TrashDao;
import com.welrevo.multipleimageselect.sqliteroom.dao.TrashDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    private volatile TrashDao _trashDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to Delegate is the schema version these callbacks describe.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only tblTrash is dropped here; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `tblTrash`");
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must agree with validateMigration below: id is the autoincrement
                // key, and the three text columns accept null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tblTrash` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `tempFileName` TEXT, `path` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row with key 42, so running table creation
                // again overwrites the hash instead of adding rows.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"771b828e7b34222eaebd26b21f032e46\")");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The base class receives _db through field a and method a() before any registered
                // callback's onOpen runs.
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                // mCallbacks may be null, and the loop is skipped then.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Unlike onOpen, only the registered callbacks run here, since the tables were
                // already made in createAllTables.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected schema: id is a non-null INTEGER at primary-key position 1, the other
                // three are nullable TEXT outside the key, and there are no foreign keys or
                // indices.
                final HashMap<String, TableInfo.Column> _columnsTblTrash = new HashMap<String, TableInfo.Column>(4);
                _columnsTblTrash.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTblTrash.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
                _columnsTblTrash.put("tempFileName", new TableInfo.Column("tempFileName", "TEXT", false, 0));
                _columnsTblTrash.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTblTrash = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTblTrash = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTblTrash = new TableInfo("tblTrash", _columnsTblTrash, _foreignKeysTblTrash, _indicesTblTrash);
                final TableInfo _existingTblTrash = TableInfo.read(_db, "tblTrash");
                // Any difference between the expected description and the table read from the
                // file, such as a missing path column, throws with both descriptions in the
                // message.
                if (!_infoTblTrash.equals(_existingTblTrash)) {
                    throw new IllegalStateException("Migration didn't properly handle tblTrash(com.welrevo.multipleimageselect.sqliteroom.sqmodels.MSTrash).\n"
                            + " Expected:\n" + _infoTblTrash + "\n"
                            + " Found:\n" + _existingTblTrash);
                }
            }
        }, "771b828e7b34222eaebd26b21f032e46");
        // Room's configuration supplies the context, file name and helper factory; only the open
        // callback is added here.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only tblTrash is tracked, so observers are told about writes to that one table.
        return new InvalidationTracker(this, "tblTrash");
    }

    @Override
    public TrashDao trashDao() {
        // The volatile field lets later calls return without locking, and the second null check
        // inside synchronized stops two threads from each creating a DAO.
        if (_trashDao != null) {
            return _trashDao;
        } else {
            synchronized (this) {
                if (_trashDao == null) {
                    _trashDao = new TrashDaoImpl(this);
                }
                return _trashDao;
            }
        }
    }
}
