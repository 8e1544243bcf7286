// Shrunk name of the support library's FragmentTransaction (served 28.0.0): delegates to the real transaction.
package android.support.v4.app;

public class t {
    private final FragmentTransaction transaction;

    t(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public t a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public t a(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    public t a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public t b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public t c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public int c() {
        return transaction.commit();
    }

    public int d() {
        return transaction.commitAllowingStateLoss();
    }
}
