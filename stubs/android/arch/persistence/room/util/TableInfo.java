// Stand-in for Room's TableInfo: a table's columns, foreign keys and indices, read from SQLite's pragmas.
package android.arch.persistence.room.util;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class TableInfo {
    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    private static Cursor pragma(SupportSQLiteDatabase db, String pragma, String of) {
        return db.query("PRAGMA " + pragma + "(`" + of + "`)", new Object[0]);
    }

    public static TableInfo read(SupportSQLiteDatabase db, String table) {
        Map<String, Column> columns = new HashMap<>();
        Cursor c = pragma(db, "table_info", table);
        try {
            while (c.moveToNext()) {
                String col = c.getString(c.getColumnIndex("name"));
                columns.put(col, new Column(col, c.getString(c.getColumnIndex("type")),
                        c.getInt(c.getColumnIndex("notnull")) != 0, c.getInt(c.getColumnIndex("pk"))));
            }
        } finally {
            c.close();
        }
        // foreign keys: one row per column pair, grouped by id (rows of one id come in seq order)
        Map<Integer, ForeignKey> keys = new TreeMap<>();
        // Room sorts these rows by id and seq itself, while this stub takes them in the order the
        // cursor returns them.
        c = pragma(db, "foreign_key_list", table);
        try {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                ForeignKey key = keys.get(id);
                if (key == null) {
                    key = new ForeignKey(c.getString(c.getColumnIndex("table")), c.getString(c.getColumnIndex("on_delete")),
                            c.getString(c.getColumnIndex("on_update")), new ArrayList<String>(), new ArrayList<String>());
                    keys.put(id, key);
                }
                key.columnNames.add(c.getString(c.getColumnIndex("from")));
                key.referenceColumnNames.add(c.getString(c.getColumnIndex("to")));
            }
        } finally {
            c.close();
        }
        // indices made by CREATE INDEX
        Set<Index> indices = new HashSet<>();
        c = pragma(db, "index_list", table);
        try {
            while (c.moveToNext()) {
                if (!"c".equals(c.getString(c.getColumnIndex("origin")))) continue;
                String index = c.getString(c.getColumnIndex("name"));
                List<String> names = new ArrayList<>();
                // Room reads index_xinfo and orders an index's columns by seqno, while this stub
                // takes the index_info rows as they come.
                Cursor info = pragma(db, "index_info", index);
                try {
                    while (info.moveToNext()) names.add(info.getString(info.getColumnIndex("name")));
                } finally {
                    info.close();
                }
                indices.add(new Index(index, c.getInt(c.getColumnIndex("unique")) == 1, names));
            }
        } finally {
            c.close();
        }
        return new TableInfo(table, columns, new HashSet<>(keys.values()), indices);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableInfo)) return false;
        TableInfo t = (TableInfo) o;
        // Room counts two tables as equal when either side's indices are null and skips comparing
        // them, while this stub always compares indices.
        return name.equals(t.name) && columns.equals(t.columns) && foreignKeys.equals(t.foreignKeys)
                && indices.equals(t.indices);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys
                + ", indices=" + indices + "}";
    }

    /** Column: name, declared type, not-null flag and position in the primary key (0 if none). */
    public static class Column {
        public final String name;
        public final String type;
        public final boolean notNull;
        public final int primaryKeyPosition;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column)) return false;
            Column c = (Column) o;
            // Room compares columns by type affinity, so INTEGER and INT match, while this stub
            // needs the declared types to be equal ignoring case.
            return name.equals(c.name) && notNull == c.notNull && primaryKeyPosition == c.primaryKeyPosition
                    && type.equalsIgnoreCase(c.type);
        }

        @Override
        public String toString() {
            return "Column{name='" + name + "', type='" + type + "', notNull=" + notNull
                    + ", primaryKeyPosition=" + primaryKeyPosition + "}";
        }
    }

    /** Foreign key: referenced table, actions and the column pairs. */
    public static class ForeignKey {
        public final String referenceTable;
        public final String onDelete;
        public final String onUpdate;
        public final List<String> columnNames;
        public final List<String> referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames,
                          List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        private List<Object> parts() {
            return java.util.Arrays.<Object>asList(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ForeignKey && parts().equals(((ForeignKey) o).parts());
        }

        @Override
        public int hashCode() {
            return parts().hashCode();
        }

        @Override
        public String toString() {
            return "ForeignKey" + parts();
        }
    }

    /** Index: name, unique flag and columns. */
    public static class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;

        public Index(String name, boolean unique, List<String> columns) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Index)) return false;
            Index i = (Index) o;
            return name.equals(i.name) && unique == i.unique && columns.equals(i.columns);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, unique, columns);
        }

        @Override
        public String toString() {
            return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + "}";
        }
    }
}
