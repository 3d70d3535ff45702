/*
 * Supplies the drawer's content view. Once setUp has handed over the DrawerLayout, it closes the
 * drawer each time the fragment resumes. Before setUp is called, onResume leaves the drawer alone
 * because the field is still null.
 */
package in.cylatia.socialize;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.cylatia.socialize.util.PagerSlidingTabStrip;

/**
 * The drawer of SocializeMainTab. Its rows are in the activity's layout, which also wires them.
 */
public class NavigationDrawerFragment extends Fragment {

    private DrawerLayout mDrawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    /**
     * Keeps the drawer layout that onResume closes; only that argument is stored.
     */
    public void setUp(DrawerLayout drawerLayout, PagerSlidingTabStrip tabStrip) {
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a screen opened from the drawer, the tabs show again.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }
}
