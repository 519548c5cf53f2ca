/*
 * Starts the block-number dialog for one number, using the number, country, tag, subscription,
 * fragment manager and listener captured at construction.
 */
package app.blocking2;

import android.app.FragmentManager;
import android.content.ContentResolver;
import android.util.Log;

import app.dialogs.BlockDialogs;
import app.dialogs.HintController;
import app.provider.BlockChecker;

public class FilteredNumberCompat implements HintController.CallLogDeleteListener {
    private static final String TAG = "AGC_FilteredNumberCompat";
    public final ContentResolver resolver;
    public final String number;
    public final String countryIso;
    public final String tag;
    public final Integer subscriptionId;
    public final FragmentManager fragmentManager;
    public final BlockDialogs.CallLogDeleteListener listener;

    public FilteredNumberCompat(ContentResolver resolver, String number, String countryIso, String tag, Integer subscriptionId, FragmentManager fragmentManager, BlockDialogs.CallLogDeleteListener listener) {
        this.resolver = resolver;
        this.number = number;
        this.countryIso = countryIso;
        this.tag = tag;
        this.subscriptionId = subscriptionId;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    /**
     * Does nothing until blocking migration has completed; otherwise asks BlockChecker through a
     * callback whether the number is already blocked, and shows the block dialog only when the
     * check yields no id.
     */
    @Override
    public void showBlockNumberDialogFlow() {
        Log.i(TAG, "showBlockNumberDialogFlow - listener showing block number dialog");
        if (!BlockingMigration.isMigrated()) {
            Log.i(TAG, "showBlockNumberDialogFlow - migration failed");
            return;
        }

        BlockChecker checker = new BlockChecker(resolver);
        checker.checkNumber(new BlockChecker.BoolPrefWriter() {
            @Override
            public void onCheckComplete(Integer id) {
                // A non-null id means an entry for this number already exists, so no dialog is
                // shown.
                if (id != null) {
                    Log.i(TAG, "showBlockNumberDialogFlow - number already blocked");
                    return;
                }

                Log.i(TAG, "showBlockNumberDialogFlow - need to block number");
                // The dialog gets the stored fields unchanged, with the listener given at
                // construction rather than this object.
                BlockDialogs.showBlockDialog(null, number, countryIso, tag, subscriptionId, fragmentManager, listener);
            }
        }, number, countryIso);
    }
}
