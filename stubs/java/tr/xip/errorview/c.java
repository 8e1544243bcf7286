// Stand-in for ErrorView's retry listener under its shrunk name (tr.xip errorview, not served): a() is onRetry().
package tr.xip.errorview;

public interface c extends RetryListener {

    void a();

    @Override
    default void onRetry() {
        a();
    }
}
