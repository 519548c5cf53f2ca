/*
 * Immutable description of one button action: its label, its numeric id (also kept as text) and
 * four flags for where the action applies and whether it is offered.
 */
package app.model;

public class ButtonAction
{
    public final String label;
    public final int actionId;
    public final String actionIdText;
    public final boolean isContactAction;
    public final boolean isPhoneAction;
    public final boolean isGroupAction;
    public final boolean isAvailable;

    public ButtonAction(String label, int action, boolean contactAction, boolean phoneAction, boolean groupAction, boolean available)
    {
        this.label = label;
        this.actionId = action;
        // The decimal text of the id is computed once, so callers needing a string key or
        // preference value get it without converting again.
        this.actionIdText = String.valueOf(action);
        this.isContactAction = contactAction;
        this.isPhoneAction = phoneAction;
        this.isGroupAction = groupAction;
        this.isAvailable = available;
    }
}
