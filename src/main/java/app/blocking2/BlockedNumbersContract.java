/*
 * Republishes the platform's blocked-numbers content URI for use within this package.
 */
package app.blocking2;

import android.net.Uri;
import android.provider.BlockedNumberContract;

public class BlockedNumbersContract {
    public static final Uri contentUri = BlockedNumberContract.BlockedNumbers.CONTENT_URI;
}
