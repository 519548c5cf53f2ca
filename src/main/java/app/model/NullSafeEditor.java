/*
 * Wraps a SharedPreferences.Editor that may be absent. Every method forwards to it when it exists
 * and otherwise does nothing. A missing editor makes put, remove and clear no-ops, makes apply do
 * nothing and makes commit return false. Writes reach storage only after apply or commit.
 */
package app.model;

import android.content.SharedPreferences;

import java.util.Set;

public class NullSafeEditor implements SharedPreferences.Editor
{
    /**
     * Stays null when the constructor got no preferences. Every method checks it before
     * forwarding.
     */
    public SharedPreferences.Editor editor = null;

    public NullSafeEditor(SharedPreferences prefs)
    {
        if (prefs != null)
            editor = prefs.edit();
    }

    @Override
    public void apply()
    {
        if (editor != null)
            editor.apply();
    }

    @Override
    public SharedPreferences.Editor clear()
    {
        if (editor != null)
            editor.clear();
        // Returning the wrapper rather than the inner editor keeps the null checks in place for
        // chained calls.
        return this;
    }

    @Override
    public boolean commit()
    {
        // With no editor, commit reports failure, so callers can tell nothing was saved.
        if (editor != null)
            return editor.commit();
        return false;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value)
    {
        if (editor != null)
            editor.putBoolean(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value)
    {
        if (editor != null)
            editor.putFloat(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value)
    {
        if(editor != null)
            editor.putInt(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value)
    {
        if (editor != null)
            editor.putLong(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putString(String key, String value)
    {
        if (editor != null)
            editor.putString(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> values)
    {
        if (editor != null)
            editor.putStringSet(key, values);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(String key)
    {
        if (editor != null)
            editor.remove(key);
        return this;
    }
}
