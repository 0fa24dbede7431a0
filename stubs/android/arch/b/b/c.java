// Stand-in for Room's InvalidationTracker: keeps the tables it watches; the app registers no observers.
package android.arch.b.b;

public class c {
    final e database;
    final String[] tables;

    public c(e database, String... tables) {
        this.database = database;
        this.tables = tables;
    }
}
