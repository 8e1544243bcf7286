// Stand-in for ErrorView's retry listener under its other shrunk name (tr.xip errorview, not served): a() is onRetry().
package tr.xip.errorview;

public interface c_2 extends RetryListener {

    void a();

    @Override
    default void onRetry() {
        a();
    }
}
