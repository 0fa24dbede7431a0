// Stand-in for the support library's Fragment: the framework Fragment, whose callbacks and calls serve the code as they are.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
