package contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's choice of contact name order (first name first or last name first).
 */
public class ContactsPreferences {

    public static final int DISPLAY_ORDER_PRIMARY = 1;
    public static final int DISPLAY_ORDER_ALTERNATIVE = 2;
    public static final String DISPLAY_ORDER_KEY = "android.contacts.DISPLAY_ORDER";

    private final SharedPreferences mPreferences;

    public ContactsPreferences(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getDisplayOrder() {
        return mPreferences.getInt(DISPLAY_ORDER_KEY, DISPLAY_ORDER_PRIMARY);
    }

    public void setDisplayOrder(int displayOrder) {
        mPreferences.edit().putInt(DISPLAY_ORDER_KEY, displayOrder).apply();
    }
}
