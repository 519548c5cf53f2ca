/*
 * On a long press in a preferences list, builds a readable path to the pressed Preference, such as
 * "Display" -> "Size" (subsection "Font"). It copies the path to the clipboard with an optional
 * search key and shows it in a long toast. The key is the preference's own or, for a keyless
 * preference, that of the enclosing screen. From Android O the path is built by walking
 * Preference.getParent; earlier versions use findPathToKey for keyed preferences or a
 * getParentGroup walk otherwise.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import toast.ToastMaker;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class PreferenceLongClickListener implements AdapterView.OnItemLongClickListener {

    public final Preferences preferences;

    public PreferenceLongClickListener(Preferences preferences){
        this.preferences = preferences;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        String path = "";
        String searchKey2 = "";
        if (obj instanceof Preference) {
            Preference preference = (Preference) obj;
            if (preference.hasKey()) {
                searchKey2 = preference.getKey();
            }
            else {
                // A keyless preference takes the key of the screen above it, stepping past one
                // category level. For example, Size in category Font on screen Display takes
                // Display's key, if Display has one.
                Preference parentGroup = this.preferences.getParentGroup(preference);
                if (parentGroup != null) {
                    if (parentGroup instanceof PreferenceCategory) {
                        parentGroup = this.preferences.getParentGroup(parentGroup);
                    }
                    if (parentGroup instanceof PreferenceScreen) {
                        if (parentGroup.hasKey()) {
                            searchKey2 = parentGroup.getKey();
                        }
                    }
                }
            }
            // Preference.getParent exists only from API 26, hence this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                path = "\"" + preference.getTitle().toString() + "\"";
                while (true) {
                    preference = preference.getParent();
                    if (preference != null) {
                        if (preference instanceof PreferenceCategory) {
                            // A category is inserted after the first path element as a subsection
                            // note, not as a level of its own. For example, "Size" under category
                            // Font becomes "Size" (subsection "Font"), and a further category Main
                            // above screen Display turns "Display" -> "Size" into "Display"
                            // (subsection "Main") -> "Size".
                            int li = path.indexOf(" -> ");
                            if (li >= 0) {
                                path = path.substring(0, li) + " (" + this.preferences.getString(R.string.subsection) + " " + "\"" + preference.getTitle().toString() + "\"" + ")" + path.substring(li);
                            } else {
                                path = path + " (" + this.preferences.getString(R.string.subsection) + " " + "\"" + preference.getTitle().toString() + "\"" + ")";
                            }
                        } else {
                            // Screens and other groups are prepended with an arrow, so the path
                            // reads outermost first; the root is included because the break check
                            // comes after it.
                            path = "\"" + preference.getTitle().toString() + "\"" + " -> " + path;
                        }
                    }
                    if (preference.getParent() == null) break;
                }
            } else if (preference.hasKey()) {
                // findPathToKey searches from the root screen, with the quoted action_settings
                // title as the first element.
                path = this.preferences.findPathToKey(preference.getKey(), this.preferences.getPreferenceScreen(), "\"" + this.preferences.getString(R.string.action_settings) + "\"", "");
            } else {
                path = "\"" + preference.getTitle().toString() + "\"";
                do {
                    // Uses the same insertion rules as above, walking with getParentGroup until
                    // the current group has no parent.
                    preference = this.preferences.getParentGroup(preference);
                    if (preference != null) {
                        if (preference instanceof PreferenceCategory) {
                            int li = path.indexOf(" -> ");
                            if (li >= 0) {
                                path = path.substring(0, li) + " (" + this.preferences.getString(R.string.subsection) + " " + "\"" + preference.getTitle().toString() + "\"" + ")" + path.substring(li);
                            } else {
                                path = path + " (" + this.preferences.getString(R.string.subsection) + " " + "\"" + preference.getTitle().toString() + "\"" + ")";
                            }
                        } else {
                            path = "\"" + preference.getTitle().toString() + "\"" + " -> " + path;
                        }
                    }
                } while (this.preferences.getParentGroup(preference) != null);
            }
        }
        if (path.length() > 0) {
            // The search key line is added only when a key was found, as the option_search_key
            // text followed by sk_ and the key.
            String message = path + (searchKey2.length() > 0 ? "\n\n" + this.preferences.getString(R.string.option_search_key) + " " + "sk_" + searchKey2 : "");
            final ClipboardManager clipboard = (ClipboardManager) this.preferences.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(message);
            ToastMaker.create(myApplication.appContext, message + "\n\n" + this.preferences.getResources().getString(R.string.copy_to_clipboard_done), Toast.LENGTH_LONG)
                    .toast.show();
        }
        // Always consumes the long press, even when nothing was copied because the item is not a
        // Preference.
        return true;
    }
}
