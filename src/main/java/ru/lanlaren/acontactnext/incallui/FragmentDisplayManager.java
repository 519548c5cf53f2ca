/*
 * Declares one callback, onFragmentAttached, which receives an android.app.Fragment instance.
 */
package ru.lanlaren.acontactnext.incallui;

import android.app.Fragment;

interface FragmentDisplayManager {
    void onFragmentAttached(Fragment fragment);
}
