// Stand-in for Room's InvalidationTracker: the app registers no observers, so nothing is kept.
package android.arch.b.b;

public class c {
    public c(e database, String... tables) {
    }
}
