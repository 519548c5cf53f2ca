/*
 * Static helpers for a web layer: presized list builders, JSON parsing and typed field reads that
 * log a JSONException under one tag and return a default instead of throwing, and a mapping from
 * status codes to localized strings. Further helpers start, stop or query several AnimationRunner
 * arguments and fill an editor's hint from an enclosing view. The methods share no state and need
 * no call order; the opt*WithFallback readers hold the logic, and the shorter opt* forms only
 * supply 0, 0L or null as the default.
 */
package app.callfilter.web;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sprite.AnimationRunner;
import primitives.ConstantBytes;

import ru.lanlaren.acontactnextdonateedition.R;

public class CommonUtils2 {
    /**
     * Presizes the list with five slots plus about ten percent headroom, so copying the elements
     * needs no growth: 20 elements give 20 + 5 + 2 = 27. The sum is done in long and clamped to
     * the int range, so a length near Integer.MAX_VALUE yields Integer.MAX_VALUE rather than a
     * wrapped negative capacity.
     */
    public static <E> ArrayList<E> newArrayListOf(E... elements) {
        int elementsLength = elements.length;
        WebRequestHelper.requireNamedNonNegative(elementsLength, "arraySize");
        long capacity = elementsLength + 5L + (elementsLength / 10);
        byte[] unusedBytes = ConstantBytes.bytes;
        int initialCapacity = Integer.MAX_VALUE;
        if (capacity <= 2147483647L) {
            initialCapacity = capacity < -2147483648L ? Integer.MIN_VALUE : (int) capacity;
        }
        ArrayList<E> arrayList = new ArrayList<>(initialCapacity);
        Collections.addAll(arrayList, elements);
        return arrayList;
    }

    /**
     * Returns null for null or empty text without logging, and also for text that is not a valid
     * JSON array after logging the error, so callers must check for null.
     */
    public static JSONArray parseJsonArray(String text) {
        JSONArray array = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                array = new JSONArray(text);
            } catch (JSONException e) {
                Log.e("CIS_CSJsonUtils", e.toString());
            }
        }
        return array;
    }

    public static JSONObject parseJsonObject(String text) {
        JSONObject object = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                object = new JSONObject(text);
            } catch (JSONException e) {
                Log.e("CIS_CSJsonUtils", e.toString());
            }
        }
        return object;
    }

    /**
     * A null object, a missing key and an explicit JSON null all give fallback; a value that
     * getBoolean rejects is logged and also gives fallback, so no JSONException escapes.
     */
    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        if (json == null || json.isNull(key)) {
            return fallback;
        }
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            Log.e("CIS_CSJsonUtils", e.toString());
            return fallback;
        }
    }

    public static int optInt(JSONObject json, String key) {
        return optIntWithFallback(json, key, 0);
    }

    /**
     * Follows the optBoolean pattern; through optInt an absent key reads as 0, indistinguishable
     * from a stored 0.
     */
    public static int optIntWithFallback(JSONObject json, String key, int fallback) {
        if (json == null || json.isNull(key)) {
            return fallback;
        }
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            Log.e("CIS_CSJsonUtils", e.toString());
            return fallback;
        }
    }

    public static long optLong(JSONObject json, String key) {
        return optLongWithFallback(json, key, 0L);
    }

    public static long optLongWithFallback(JSONObject json, String key, long fallback) {
        if (json == null || json.isNull(key)) {
            return fallback;
        }
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            Log.e("CIS_CSJsonUtils", e.toString());
            return fallback;
        }
    }

    /**
     * Maps status 2 and 3 to the away string, 4 to busy and 5 to available; any other value leaves
     * id at 0 and returns null without reading a string, e.g. status 3 gives R.string.status_away,
     * status 1 gives null.
     */
    public static String getStatusText(Context context, int status) {
        int id = 0;
        Resources res = context.getResources();
        if (status == 2 || status == 3) {
            id = R.string.status_away;
        } else if (status == 4) {
            id = R.string.status_busy;
        } else if (status == 5) {
            id = R.string.status_available;
        }
        if (id == 0) {
            return null;
        }
        return res.getString(id);
    }

    public static String optString(JSONObject json, String key) {
        return optStringWithFallback(json, key, null);
    }

    public static String optStringWithFallback(JSONObject json, String key, String fallback) {
        if (json == null || json.isNull(key)) {
            return fallback;
        }
        try {
            return json.getString(key);
        } catch (JSONException e) {
            Log.e("CIS_CSJsonUtils", e.toString());
            return fallback;
        }
    }

    /**
     * Stops at the first running runner; with no arguments the result is false.
     */
    public static boolean anyRunning(AnimationRunner... runners) {
        for (AnimationRunner animationRunner : runners) {
            if (animationRunner.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int initialArraySize) {
        WebRequestHelper.requireNamedNonNegative(initialArraySize, "initialArraySize");
        return new ArrayList<>(initialArraySize);
    }

    /**
     * Only when a connection exists and editorInfo has no hint yet, climbs the parent chain while
     * parents are Views and copies the hint of the nearest WithHint ancestor; an existing hint is
     * kept. The connection itself is always returned unchanged.
     */
    public static InputConnection applyHintFromParent(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        if (inputConnection != null && editorInfo.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    editorInfo.hintText = ((WithHint) parent).getHint();
                    return inputConnection;
                }
            }
        }
        return inputConnection;
    }

    public static void startAll(AnimationRunner... runners) {
        for (AnimationRunner animationRunner : runners) {
            animationRunner.start();
        }
    }

    public static void stopAll(AnimationRunner... runners) {
        for (AnimationRunner animationRunner : runners) {
            animationRunner.stop();
        }
    }
}
