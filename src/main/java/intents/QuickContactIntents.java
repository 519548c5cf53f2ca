package intents;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

/** Builds the intent that opens the quick-contact card of a contact. */
public final class QuickContactIntents {

    private QuickContactIntents() {
    }

    /** @param mode one of the ContactsContract.QuickContact MODE_ constants (1 small, 2 medium, 3 large) */
    public static Intent create(Uri contactUri, int mode) {
        Intent intent = new Intent(ContactsContract.QuickContact.ACTION_QUICK_CONTACT);
        intent.setData(contactUri);
        intent.putExtra(ContactsContract.QuickContact.EXTRA_MODE, mode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
