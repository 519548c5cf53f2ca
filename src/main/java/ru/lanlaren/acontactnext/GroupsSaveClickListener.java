/*
 * Handles the save button of the group ringtone dialog. It merges this dialog's group-to-ringtone
 * entries into the activity's groupRingtones map and stores the whole map as JSON in default
 * shared preferences under "accounts_groups_ringtones". It then starts a SetRingtoneTask for the
 * collected contact ids.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GroupsSaveClickListener implements DialogInterface.OnClickListener {
    public final ContactGroupsActivity activity;
    public final HashMap ringtones;
    public final HashSet contactIds;

    @Override
    public void onClick(final DialogInterface dialog, final int n) {
        dialog.dismiss();
        // New entries overwrite existing ones for the same group. Keys and values must be Strings
        // or the casts throw.
        for (final Map.Entry entry : (Set<Map.Entry>) this.ringtones.entrySet()) {
            this.activity.groupRingtones.put((String)entry.getKey(), (String)entry.getValue());
        }
        SharedPreferences.Editor editor = null;
        SharedPreferences preferences = null;
        try {
            // A failure here is swallowed. The editor then stays null and every write below is
            // skipped, but the ringtone task still starts.
            preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        } catch (Exception e) {
        }
        // The JSON holds the full merged map, not only this dialog's choices.
        String json = new JSONObject((Map)this.activity.groupRingtones).toString();
        if (preferences != null) {
            editor = preferences.edit();
        }
        if (editor != null) {
            // The old value is removed and committed before the new one is put and committed.
            editor.remove("accounts_groups_ringtones");
        }
        if (editor != null) {
            editor.commit();
        }
        if (editor != null) {
            editor.putString("accounts_groups_ringtones", json);
        }
        if (editor != null) {
            editor.commit();
        }
        this.activity.new SetRingtoneTask(contactIds).execute(new Void[0]);
    }

    public GroupsSaveClickListener(final ContactGroupsActivity activity, final HashMap ringtones, final HashSet contactIds) {
        this.activity = activity;
        this.ringtones = ringtones;
        this.contactIds = contactIds;
    }
}
