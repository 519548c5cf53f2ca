/*
 * Holds the state of a suggestion row: a contact id, an account name, a list of suggestions, a
 * new-contact flag and a listener, all public fields set directly or through simple setters.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AggregationSuggestionView extends LinearLayout {

    public long contactId;
    public String accountName;
    public List<EditorSuggestions.Suggestion> suggestions;
    public boolean newContact;
    public SuggestionListener listener;

    public AggregationSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The list starts empty rather than null.
        suggestions = new ArrayList<EditorSuggestions.Suggestion>();
    }

    /**
     * Declares no methods, so any implementation can be stored.
     */
    public interface SuggestionListener {
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public void setNewContact(boolean newContact) {
        this.newContact = newContact;
    }
}
