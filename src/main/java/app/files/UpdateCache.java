/*
 * Static holders for a cached text, starting empty, and a cached JSON object.
 */
package app.files;

import org.json.JSONObject;

public class UpdateCache
{

    public static String cachedText = "";
    public static JSONObject cachedJson;

} // end UpdateCache
