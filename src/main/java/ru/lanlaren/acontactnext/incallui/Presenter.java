package ru.lanlaren.acontactnext.incallui;

import android.os.Bundle;

/**
 * Base class from which all presenters should inherit.
 *
 * @param <U> The type of the Ui this presenter can accept.
 */
public abstract class Presenter<U extends Ui> {
    private U mUi;

    /**
     * Called after the ui is ready.
     * The presenter must override this method if they need additional logic when their corresponding ui is ready.
     */
    public void onUiReady(U ui) {
        mUi = ui;
    }

    /**
     * Called when the ui is going to be unready.
     */
    public void onUiUnready(U ui) {
    }

    public final void onUiDestroy(U ui) {
        onUiUnready(ui);
        mUi = null;
    }

    public void onRestoreInstanceState(Bundle savedState) {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    public U getUi() {
        return mUi;
    }
}
