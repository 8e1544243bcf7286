// Shrunk name of the support library's FragmentPagerAdapter (served 28.0.0): extends the real adapter;
// getItem hands on to the shrunk a(int) for subclasses that override that instead.
package android.support.v4.app;

public abstract class r extends FragmentPagerAdapter {

    public r(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    /** Overridden by subclasses that name getItem so; the others override getItem itself. */
    public i a(int position) {
        return null;
    }
}
