// Stand-in for the support library's FragmentManager (short name l): wraps the framework FragmentManager.
package android.support.v4.app;

public class l {

    final android.app.FragmentManager fm;

    public l(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    /** beginTransaction */
    public FragmentTransaction a() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    /** findFragmentById */
    public Fragment a(int id) {
        return (Fragment) fm.findFragmentById(id);
    }
}
