/*
 * Wraps SharedPreferences that may be missing or fail to open. Every read returns the caller's
 * default when none exists, and edits go through NullSafeEditor. It can wrap given preferences,
 * the default preferences of a context, or a named preferences file. A null context or any
 * exception while opening leaves the wrapper empty instead of throwing.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NullSafePreferences implements SharedPreferences
{
    /**
     * Null whenever no preferences could be obtained. Every method checks it first.
     */
    public SharedPreferences prefs = null;

    /**
     * Null is accepted here and gives an empty wrapper.
     */
    public NullSafePreferences(SharedPreferences sp)
    {
        prefs = sp;
    }

    /**
     * A null context, or any exception from PreferenceManager, leaves prefs null.
     */
    public NullSafePreferences(Context context)
    {
        if (context != null)
        {
            try
            {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
            catch (Exception e) {}
        }
    }

    public static NullSafePreferences forDefault(Context context)
    {
        return new NullSafePreferences(context);
    }

    /**
     * Opens a named preferences file in the given mode. Failures, like a null context, produce an
     * empty wrapper rather than an exception.
     */
    public static NullSafePreferences open(Context context, String prefsName, int mode)
    {
        SharedPreferences sp = null;
        if (context != null)
        {
            try
            {
                sp = context.getSharedPreferences(prefsName, mode);
            }
            catch (Exception e) {}
        }
        return new NullSafePreferences(sp);
    }

    @Override
    public boolean contains(String key)
    {
        if (prefs != null)
            return prefs.contains(key);
        return false;
    }

    /**
     * Always returns a NullSafeEditor, even with no preferences, so callers can chain puts without
     * null checks.
     */
    @Override
    public NullSafeEditor edit()
    {
        return new NullSafeEditor(prefs);
    }

    @Override
    public Map<String, ?> getAll()
    {
        if (prefs != null)
            return prefs.getAll();
        // A fresh empty map is returned each time when there are no preferences, never null.
        return  new HashMap<String, Object>();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        if (prefs != null)
            return prefs.getBoolean(key, defValue);
        // Without stored preferences, every getter returns the default it was given.
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue)
    {
        if (prefs != null)
            return prefs.getFloat(key, defValue);
        return defValue;
    }

    @Override
    public int getInt(String key, int defValue)
    {
        if (prefs != null)
            return prefs.getInt(key, defValue);
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue)
    {
        if (prefs != null)
            return prefs.getLong(key, defValue);
        return defValue;
    }

    @Override
    public String getString(String key, String defValue)
    {
        if (prefs != null)
            return prefs.getString(key, defValue);
        return defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues)
    {
        if (prefs != null)
            return prefs.getStringSet(key, defValues);
        // The default set is returned as is, so a null default gives null.
        return defValues;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        // With no preferences, the listener is silently not registered and will never be called.
        if (prefs != null)
            prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
