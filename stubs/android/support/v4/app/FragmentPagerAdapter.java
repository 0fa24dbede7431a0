// Stand-in for the support library's FragmentPagerAdapter: pages are fragments kept in the fragment manager; only the shown page adds to the options menu.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final android.app.FragmentManager fm;
    private android.app.Fragment primary;

    public FragmentPagerAdapter(FragmentManager manager) {
        fm = manager.fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are keyed by position under a tag of their own, whereas the support library tags
        // each page by getItemId.
        String tag = "pager:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            // Each step commits its own transaction, unlike the support library, which batches
            // them until finishUpdate.
            fm.beginTransaction().attach(fragment).commitAllowingStateLoss();
        } else {
            fragment = getItem(position);
            fm.beginTransaction().add(container.getId(), fragment, tag).commitAllowingStateLoss();
        }
        if (fragment != primary) {
            // only the page shown adds its items to the options menu
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
            }
            primary = (android.app.Fragment) object;
            primary.setMenuVisibility(true);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fm.beginTransaction().detach((android.app.Fragment) object).commitAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
