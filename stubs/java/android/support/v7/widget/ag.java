// Shrunk name of the support library's DefaultItemAnimator (served recyclerview-v7 28.0.0).
package android.support.v7.widget;

public class ag extends DefaultItemAnimator {
}
