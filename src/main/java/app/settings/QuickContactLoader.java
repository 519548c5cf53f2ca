/*
 * Loads one contact and builds its quick-contact popup layout. The constructor sets
 * QuickContactActivity's static custom actions and clears their cache, so it changes state seen by
 * every user of those statics. It then creates a ContactLoader for the Uri. loadQuickContact runs
 * that loader on the calling thread and returns null if the contact failed to load or was not
 * found.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;

import app.contacts.Contact;
import app.contacts.ContactLoader;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;

/**
 * Загрузчик данных быстрых действий.
 */
public class QuickContactLoader {

    public boolean dialogMode;
    public ContactLoader loader;
    
    public Uri contactUri;
    public Context context;
    public ContactsDatabase contactListener;

    public QuickContactLoader(Context context, ContactsDatabase callback, final Uri uri, 
                              boolean dialogMode, String[] customAdapter) {
        this.dialogMode = dialogMode;
        contactUri = uri;
        this.context = context;
        contactListener = callback;

        // pre-populate the action column
        QuickContactActivity.customActions = customAdapter;
        QuickContactActivity.customActionsCache = null;

        // create the loader
        this.loader = new ContactLoader(this.context, this.contactUri, this.dialogMode, false, true, true);
    }

    public QuickContactActivity.PopupLayout loadQuickContact() {

        Contact contactInfo = loader.loadInBackground();
        // Errors and not-found contacts both yield null, so callers cannot tell the two cases
        // apart.
        if (contactInfo.status == Contact.Status.ERROR) {
            // loading failed
            return null;
        }

        if (contactInfo.status == Contact.Status.NOT_FOUND) {
            return null;
        }

        // create result control view
        return QuickContactActivity.createPopupLayout(context, contactInfo, contactListener, dialogMode);
    }

}
