// Stand-in for the support library's FragmentManager: wraps the framework FragmentManager that the pager adapter and the activities use.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) fm.findFragmentById(id);
    }
}
