// Shrunk name of the support library's FragmentManager (served 28.0.0): delegates to the real manager.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class n {
    private final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    public t a() {
        return new t(manager.beginTransaction());
    }

    /** getFragments(), holding the fragments that are of the shrunk type (others, e.g. Glide's, are left out). */
    public List<i> c() {
        List<Fragment> all = manager.getFragments();
        if (all == null) {
            return null;
        }
        List<i> fragments = new ArrayList<>();
        for (Fragment fragment : all) {
            if (fragment instanceof i) {
                fragments.add((i) fragment);
            }
        }
        return fragments;
    }
}
