/*
 * Callback that takes no arguments and returns nothing, run on demand.
 */
package app.files;

public interface Action {
    void call();
}
