// Stand-in for Room's InvalidationTracker: the app registers no observers, so nothing is kept.
package android.arch.persistence.room;

public class InvalidationTracker {
    public InvalidationTracker(RoomDatabase database, String... tableNames) {
    }
}
