/*
 * Callback that receives whether an operation succeeded.
 */
package app.files;

public interface OnResultListener {
    void onResult(boolean success);
}
