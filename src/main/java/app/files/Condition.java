/*
 * Callback that answers a yes-or-no question when called, taking no arguments.
 */
package app.files;

public interface Condition {
    boolean call();
}
