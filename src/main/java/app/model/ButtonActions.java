/*
 * Builds the list of button actions from two parallel string arrays in the app's resources, then
 * appends four fixed actions. It counts the entries by flag while building. It keeps one shared
 * instance, created from the application context on first request. Callers look actions up by list
 * position, not by action id.
 */
package app.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.lanlaren.acontactnextdonateedition.R;

public class ButtonActions
{
    public static ButtonActions instance = null;
    public final Context context;
    public int totalContactActions = 0;
    public int anyContactActions = 0;
    public int pickerActions = 0;
    public int visibleActions = 0;

    public ButtonActions(Context ctx)
    {
        this.context = ctx;
        CharSequence[] items = ctx.getResources().getTextArray(R.array.button_actions_entries);
        CharSequence[] values = ctx.getResources().getTextArray(R.array.button_actions_values);
        for (int i = 0; i < items.length; i++)
        {
            int id = Integer.valueOf(values[i].toString());
            // Ids 21 to 44, 46, 49, 50, 51, 55 and 101 to 999 are marked unavailable. For example,
            // 30 and 150 are hidden, while 20, 45 and 1000 stay visible.
            boolean available = !(id > 20 && id < 45 || id == 46 || id == 49 || id == 50 || id == 51 || id == 55 || id > 100 && id < 1000);
            // The value array must be at least as long as the entry array and hold integers;
            // otherwise the loop throws. Every resource entry below 1000 gets all three scope
            // flags, and entries from 1000 up get none.
            actions.add(new ButtonAction(items[i].toString(), id, id < 1000, id < 1000, id < 1000, available));
        }
        // These three fixed actions use ids 1007 to 1009, have no scope flags and are always
        // available.
        actions.add(new ButtonAction(this.context.getString(R.string.action_edit_contact), 1007, false, false, false, true));
        actions.add(new ButtonAction(this.context.getString(R.string.action_contact_groups), 1008, false, false, false, true));
        actions.add(new ButtonAction(this.context.getString(R.string.action_select_phone_number), 1009, false, false, false, true));
        // Multiselect uses id 57 and, unlike the ids above 1000, carries all three scope flags.
        actions.add(new ButtonAction(this.context.getString(R.string.multiselect_mode), 57, true, true, true, true));
        // All three scope counters rise on the same condition, so they always end up equal.
        for (ButtonAction action : actions)
        {
            if (action.isGroupAction)
            {
                totalContactActions++;
                anyContactActions++;
                pickerActions++;
            }
            if (action.isAvailable)
                visibleActions++;
        }
    }

    /**
     * The first call builds the list. Later calls return the same object whatever context they
     * pass.
     */
    public static ButtonActions getInstance(Context ctx)
    {
        if (instance == null)
        {
            Context context = ctx.getApplicationContext();
            ButtonActions ba;
            synchronized (ButtonActions.class)
            {
                ba = new ButtonActions(context);
            }
            instance = ba;
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor adds to it.
     */
    public List<ButtonAction> actions = new ArrayList<ButtonAction>();

    public int getCount()
    {
        return actions.size();
    }

    public ButtonAction getAction(int id)
    {
        // Takes a position in the list, not an actionId. A negative or too-large index returns
        // null.
        if (id < 0 || id >= this.getCount())
            return null;
        return actions.get(id);
    }
}
