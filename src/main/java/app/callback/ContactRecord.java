/*
 * Callback for a lookup's partial results, final result, error or timeout.
 */
package app.callback;

public interface ContactRecord {
    void onResult(String result);

    void onPartialResult(String partial);

    void onError(Exception e);

    void onTimeout();
}
