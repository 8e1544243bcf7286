// Stand-in for ErrorView's retry listener (tr.xip errorview, not served): called when the retry button is pressed.
package tr.xip.errorview;

public interface RetryListener {

    void onRetry();
}
