/*
 * Static helpers behind a caller-ID lookup: they pick a storage folder, fetch data about a phone
 * number from a configured web service, turn the reply into display text, and build broadcasts
 * that start or stop call recording. sendRequest picks a transport from the service id and the
 * service's request method, and returns a WebResponseHolder, or null when nothing was obtained.
 * parseResponse (regex) and the JSON template methods applyObjectTemplate, applyArrayTemplate and
 * appendTemplateValue, which call one another recursively, append their output to a StringBuilder
 * the caller owns. Shared state is static: cacheDirPath keeps the folder chosen by the first
 * getCacheDirectory call, and parseResponse resets the TextStats tables before each review-style
 * pass. Theme, argument-check, telephony, accessibility and message-formatting utilities fill out
 * the class.
 */
package app.callfilter.web;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Environment;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.core.graphics.ColorUtils;
import com.google.android.material.resources.MaterialAttributes;
import com.nabinbhandari.android.permissions.PermissionChecks;
import compat.ApiLevelCheck;
import app.settings.ContactUtils;
import exec.ResourceLock;
import app.filter.NetworkUtils;
import app.filter.WebResponseHolder;
import app.floatinfo.FloatingWindow;
import app.floatinfo.WindowLoader;
import lookup.ResourceLookup;
import app.files.PhoneNumbers;
import text.phrase.NameCandidate;
import text.phrase.Sentence;
import text.phrase.TextStats;
import compat.ApiCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanlaren.acontactnext.AGCAccessibilityService;
import ru.lanlaren.acontactnext.cis.CIService;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

/**
 * Stateless apart from cacheDirPath; every member is static, so the class is used without
 * instances.
 */
public class WebRequestHelper {
    /**
     * Filled by getCacheDirectory on its first call and returned unchanged afterwards, so later
     * changes in mount state or permissions do not move it; setting it to null or empty makes the
     * next call resolve the folder again.
     */
    public static String cacheDirPath;

    /**
     * Resolves the attribute against the view's own context and throws instead of falling back
     * when the theme lacks it, with the view's class name in the error.
     */
    public static int resolveViewStyle(View view, int attrID) {
        return MaterialAttributes.resolveOrThrow(view.getContext(), attrID, view.getClass().getCanonicalName());
    }

    /**
     * Returns the raw data word of the resolved attribute, which for a color attribute is the ARGB
     * int; the default is used only when the theme does not define the attribute.
     */
    public static int getThemeColor(Context context, int attrID, int defaultColor) {
        TypedValue value = MaterialAttributes.resolve(context, attrID);

        if (value != null) {
            return value.data;
        }

        return defaultColor;
    }

    /**
     * Returns the app's data directory, creating it when missing
     */
    public static String getCacheDirectory(Context context) {
        // Two strategies. When ApiCheck.needsRuntimePermissions() is true, a named subfolder at
        // the root of external storage is preferred, falling back to the internal files folder
        // when storage is not mounted or the storage permission is missing. Otherwise the
        // app-specific external files folder is used when mounted and available, else the internal
        // one.
        if (ApiCheck.needsRuntimePermissions()) {
            if (TextUtils.isEmpty(cacheDirPath)) {
                String state = Environment.getExternalStorageState();

                File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "aContactNext");

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (ApiCheck.needsRuntimePermissions()) {
                        boolean hasStoragePermission = ApiCheck.hasStoragePermission(context, false);

                        // Without the permission the external root could not be written, so the
                        // internal files folder is used even though storage is mounted.
                        if (!hasStoragePermission) {
                            rootDir = new File(context.getFilesDir(), "aContactNext");
                        }
                    }
                } else {
                    rootDir = new File(context.getFilesDir(), "aContactNext");
                }

                // mkdirs also creates any missing parents; the path is cached right after, so
                // every later call returns this same folder.
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }

                cacheDirPath = rootDir.getAbsolutePath();

                return cacheDirPath;
            } else {
                return cacheDirPath;
            }
        } else {
            if (TextUtils.isEmpty(cacheDirPath)) {
                String state = Environment.getExternalStorageState();

                // getExternalFilesDir(null) can return null even when storage reports mounted, so
                // it is checked before its path is used; the internal folder is the fallback in
                // both failing cases.
                File rootDir = Environment.MEDIA_MOUNTED.equals(state) && context.getExternalFilesDir(null) != null ? new File(context.getExternalFilesDir(null).getAbsolutePath().toString(), "aContactNext") : new File(context.getFilesDir(), "aContactNext");

                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }

                cacheDirPath = rootDir.getAbsolutePath();

                return cacheDirPath;
            } else {
                return cacheDirPath;
            }
        }
    }

    /**
     * Reads the boolean "store_to_file" from the service's JSON settings, e.g.
     * {"store_to_file":true} gives true; unparsable settings or a missing key give false.
     */
    public static boolean shouldStoreToFile(WSInternetServicesListItem service) {
        JSONObject jsonObject = CommonUtils2.parseJsonObject(service.getJsonSettings());

        if (jsonObject == null) {
            return false;
        }

        return CommonUtils2.optBoolean(jsonObject, "store_to_file", false);
    }

    /**
     * Sends the lookup for phoneNumber and wraps the reply. A service recognised by
     * CIService.isCfaService is handled first and ignores url; otherwise request method 1 is a
     * GET, 2 a POST with a templated body, and 3 loads the page in a floating window and waits for
     * its text. Any other method, or method 3 without a result, returns null. The call blocks on
     * network I/O, and for method 3 on a latch, so it must run off the main thread.
     */
    public static WebResponseHolder sendRequest(Context context, String url, int mservice_id, WSInternetServicesListItem mWSService, String phoneNumber) {
        boolean needDro;

        if (CIService.isCfaService(mservice_id)) {
            // Form-encoded body with a single field built from PhoneNumbers.withoutPlus.
            String postDataParam = "phone=" + PhoneNumbers.withoutPlus(phoneNumber);

            WSWebResponse webResponse = null;

            // Starts at 204 so that a failure before a status is read reports 204 with a null body
            // instead of throwing.
            int status = 204;

            String responseBody = null;

            HttpURLConnection connection = null;

            try {
                // The system property "callerid.cfa.url", when set, replaces the built-in
                // endpoint.
                connection = (HttpURLConnection) new URL(System.getProperty("callerid.cfa.url", "https://api.callfilter.app/apis/mbagc")).openConnection();

                // Only the connect timeout is limited to 3000 ms; reading the reply uses the
                // connection's default read timeout.
                connection.setConnectTimeout(3000);

                connection.setRequestMethod("POST");

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                if (postDataParam != null) {
                    connection.setDoOutput(true);

                    try (OutputStream os = connection.getOutputStream()) {
                        byte[] input = postDataParam.getBytes("utf-8");
                        os.write(input, 0, input.length);
                    }
                }

                // getResponseCode sends the written body and blocks until the status line arrives.
                status = connection.getResponseCode();

                InputStreamReader streamReader = null;

                // For statuses of 400 and up getInputStream throws, so error replies are read from
                // the error stream to keep their body.
                if (status > 299) {
                    streamReader = new InputStreamReader(connection.getErrorStream());
                } else {
                    streamReader = new InputStreamReader(connection.getInputStream());
                }

                BufferedReader allResponse = new BufferedReader(streamReader);

                StringBuffer content = new StringBuffer();

                String inputLine;

                // readLine drops line terminators, so every line, the last included, is followed
                // by a single '\n'; "\r\n" replies come back with "\n" only.
                while ((inputLine = allResponse.readLine()) != null) {
                    content.append(inputLine);
                    content.append('\n');
                }

                allResponse.close();

                responseBody = content.toString();
            } catch (Exception ex) {
                // a failed request keeps the status read so far and no body
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // The holder is built even after a failure, so callers always get a response object
            // from this branch and must inspect its status and body.
            webResponse = new WSWebResponse(status, responseBody);

            return new WebResponseHolder(webResponse);
        } else if (mWSService.getRequestMethod() == 1) {
            // GET with a 3000 ms timeout; the remaining argument is passed as it stands.
            WSWebResponse response = NetworkUtils.httpGet(url, 3000, -1);

            return new WebResponseHolder(response);
        } else if (mWSService.getRequestMethod() == 2) {
            String body = null;
            String numberPrefix = mWSService.getNumberPrefix();
            WSWebResponse webResponse = null;

            JSONObject jsonObject = CommonUtils2.parseJsonObject(mWSService.getJsonSettings());

            if (jsonObject == null) {
                return new WebResponseHolder(new WSWebResponse(204, null));
            }

            body = CommonUtils2.optString(jsonObject, "text");

            if (TextUtils.isEmpty(body)) {
                return new WebResponseHolder(new WSWebResponse(204, null));
            }

            // Three placeholders are replaced: %number_e164 with the number as given,
            // %number_wo_plus with the PhoneNumbers.withoutPlus form, and %number_wo_prefix with
            // the number minus the service prefix. replaceAll reads its replacement as a
            // replacement pattern, so a '$' or '\' in a value is interpreted rather than copied.
            body = body.replaceAll("%number_e164", phoneNumber);

            body = body.replaceAll("%number_wo_plus", PhoneNumbers.withoutPlus(phoneNumber));

            // The prefix is cut only when the number starts with it: "+74951234567" with prefix
            // "+7" gives "4951234567", while a number without that prefix, or an empty prefix, is
            // used whole.
            body = body.replaceAll("%number_wo_prefix", !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(numberPrefix) && phoneNumber.startsWith(numberPrefix) ? phoneNumber.substring(numberPrefix.length()) : phoneNumber);

            HttpURLConnection connection = null;

            int status = 204;

            String responseBody = null;

            try {
                connection = (HttpURLConnection) new URL(url).openConnection();

                connection.setConnectTimeout(3000);

                connection.setRequestMethod("POST");

                // Fixed User-Agent and charset headers are sent before any headers taken from the
                // settings, so a "headers" entry with the same name overrides them.
                connection.setRequestProperty("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");

                connection.setRequestProperty("Accept-Charset", "UTF-8");

                JSONObject headers = null;

                // A "headers" object in the settings replaces the default JSON Content-Type and
                // Accept pair entirely, so settings that give headers must include Content-Type
                // themselves when the server needs it; a malformed "headers" value is logged and
                // the defaults are used.
                if (!jsonObject.isNull("headers")) {
                    try {
                        headers = jsonObject.getJSONObject("headers");
                    } catch (JSONException e) {
                        Log.e("CIS_CSJsonUtils", e.toString());
                    }
                }

                if (headers != null) {
                    JSONArray keys = headers.names();

                    // names() returns null for an empty object, which ends the loop at once.
                    for (int i = 0; keys != null && i < keys.length(); i++) {
                        String key = keys.getString(i);

                        if (!TextUtils.isEmpty(key)) {
                            String val = CommonUtils2.optString(headers, key);

                            // Keys with empty values are skipped so no blank header is sent.
                            if (!TextUtils.isEmpty(val)) {
                                connection.setRequestProperty(key, val);
                            }
                        }
                    }
                } else {
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                }

                // Create the data

                byte[] data = body.getBytes(StandardCharsets.UTF_8);

                // Get length and add to header

                int dataLength = data.length;

                // The length is the UTF-8 byte count, not the character count: "é" is one char but
                // two bytes, so "é1" sends a Content-Length of 3.
                String lengthString = Integer.toString(dataLength);

                connection.setRequestProperty("Content-Length", lengthString);

                // Output must be enabled before getOutputStream, and the body must be fully
                // written before getResponseCode sends the request.
                connection.setDoOutput(true);

                try (OutputStream os = connection.getOutputStream()) {
                    os.write(data, 0, data.length);
                }

                // Same reading scheme as the first branch: error stream above 299, input stream
                // otherwise, one '\n' after each line.
                status = connection.getResponseCode();

                InputStreamReader streamReader = null;

                if (status > 299) {
                    streamReader = new InputStreamReader(connection.getErrorStream());
                } else {
                    streamReader = new InputStreamReader(connection.getInputStream());
                }

                BufferedReader allResponse = new BufferedReader(streamReader);

                StringBuffer content = new StringBuffer();

                String inputLine;

                while ((inputLine = allResponse.readLine()) != null) {
                    content.append(inputLine);
                    content.append('\n');
                }

                allResponse.close();

                responseBody = content.toString();
            } catch (Exception ex) {
                // failing before the status is read leaves 204; failing while reading keeps the status
                responseBody = null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            webResponse = new WSWebResponse(status, responseBody);

            return new WebResponseHolder(webResponse);
        } else if (mWSService.getRequestMethod() == 3) {

            // The page loader runs only when a network is connected and PermissionChecks.isGranted
            // passes; otherwise this branch falls through to the final null.
            needDro = NetworkUtils.isNetworkConnected(context) && PermissionChecks.isGranted(context);

            if (needDro) {
                // The latch is handed only to the WindowLoader, so the await below resumes only
                // when that loader counts it down or the thread is interrupted.
                final CountDownLatch latch = new CountDownLatch(1);

                FloatingWindow floatingWindow = new FloatingWindow(context);

                JSONObject jsonObject = CommonUtils2.parseJsonObject(mWSService.getJsonSettings());

                // The key is spelled "captha_regex" in the settings; unparsable settings leave the
                // regex null.
                String captchaRegex = jsonObject == null ? null : CommonUtils2.optString(jsonObject, "captha_regex");

                // One specific service id gets a built-in captcha pattern when its settings supply
                // none.
                if (captchaRegex == null && mservice_id == 633756844) {
                    captchaRegex = ".?captcha_smart";
                }

                String serviceUrl = mWSService.getUrl();

                // start loading the page only once
                if (!floatingWindow.dirty) {
                    floatingWindow.dirty = true;

                    // Loading runs on the executor returned by ResourceLock.executorFor for the
                    // window's context while this thread waits on the latch.
                    ResourceLock.executorFor(floatingWindow.context).execute(new WindowLoader(floatingWindow, latch, captchaRegex, serviceUrl, phoneNumber));
                }

                try {
                    latch.await();

                    // The window's content is read only after the latch is released; the window is
                    // closed and a 200 reply returned only when that text is non-empty, and empty
                    // text falls through to null.
                    String resultString = floatingWindow.content;

                    if (!TextUtils.isEmpty(resultString)) {
                        WSWebResponse response = new WSWebResponse(200, resultString);

                        WebResponseHolder webResponceOut = new WebResponseHolder(response);

                        floatingWindow.close();

                        return webResponceOut;
                    }
                } catch (InterruptedException ignored) {
                    // The interrupt flag is set again so callers can still see it; the method then
                    // returns null.
                    Thread.currentThread().interrupt();
                }
            }
        }

        return null;
    }

    /**
     * Scales the destination color's own alpha by alphaPercent and composites the result over the
     * original color. Example: opaque blue over white with 0.5 gives alpha round(0.5 * 255) = 128,
     * so the result is about halfway between blue and white.
     */
    public static int withAlpha(int originalColor, int destinationColor, float alphaPercent) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(destinationColor, Math.round(alphaPercent * Color.alpha(destinationColor))), originalColor);
    }

    /**
     * Runs regex over response and appends the extracted text to data. For each hit the trimmed,
     * non-empty capture groups are joined with matchSeparator. Review methods, as decided by the
     * handler, collect the hits as sentences and append a summary at the end; other methods filter
     * each hit with ignoreFilter, wrap it in the prefix and postfix, and append it at once. Any
     * exception, such as a bad regex or a null argument, is logged and ends parsing with whatever
     * was already appended.
     */
    public static void parseResponse(Context context, WSResponceParserMethods mResponceParserMethodsHandlerObject, StringBuilder data, int parse_method, String regex, String response, String matchSeparator, String matchDefault, String ignoreFilter, String prefixForAllMatches, String postfixForAllMatches) {
        try {
            boolean processReviews = mResponceParserMethodsHandlerObject.isReviewsProcessingMethod(parse_method);

            ArrayList<Sentence> sentences = processReviews ? new ArrayList<Sentence>() : null;

            if (processReviews) {
                // The shared TextStats tables are reset here so each review-style call starts from
                // empty counts rather than those of an earlier call.
                TextStats.loadStopWords(context);

                TextStats.wordFrequencies = new HashMap<>();

                TextStats.docFrequencies = new HashMap<>();
                TextStats.sentenceCount = 0;
            }

            int sentenceIdx = 0;

            // Compiled on every call; a syntax error becomes an exception caught at the end of the
            // method.
            Pattern pattern = Pattern.compile(regex);

            Matcher matcher = pattern.matcher(response);

            while (matcher.find()) {
                StringBuilder match = new StringBuilder();

                // Group 0 is skipped, so only capture groups contribute; a regex with no groups
                // yields an empty match for every hit. Example: "(\\w+) (\\w+)" on "John Smith"
                // with separator " " gives "John Smith".
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    if (matcher.group(i) == null) {
                        continue;
                    }

                    String m = matcher.group(i).trim();

                    if (m.length() == 0) {
                        continue;
                    }

                    // The separator goes only between non-empty parts, so null or blank groups
                    // never leave doubled or leading separators.
                    if (match.length() > 0 && !(matchSeparator.length() == 0)) {
                        match.append(matchSeparator);
                    }

                    match.append(m);

                }

                if (processReviews) {
                    if (match.length() > 0) {
                        // sentenceIdx advances only for sentences that are kept, so indexes stay
                        // consecutive.
                        Sentence sentence = new Sentence(match.toString(), sentenceIdx, 0);

                        if (!sentence.empty) {
                            sentences.add(sentence);

                            sentenceIdx++;
                        }
                    }

                } else {
                    // The default fills an empty hit before filtering, so the ignore tokens below
                    // also apply to it.
                    if (match.length() == 0 && !TextUtils.isEmpty(matchDefault)) {
                        match.append(matchDefault);
                    }

                    if (match.length() > 0) {
                        // ignoreFilter is a '~'-separated list processed in order, and the first
                        // token that applies ends the scan. A token "name[repl]" replaces the hit
                        // with repl when name equals it ("x"), contains it ("*x*"), begins it
                        // ("x*") or ends it ("*x"), and "default[repl]" replaces any hit that
                        // reaches it. A plain token erases an equal hit or strips itself from the
                        // start or end. Example: "spam[Spam caller]" turns the hit "spam" into
                        // "Spam caller".
                        if (ignoreFilter.length() > 0) {

                            String ignoreTokens[] = ignoreFilter.split("~");

                            for (String token : ignoreTokens) {
                                if (TextUtils.isEmpty(token)) {
                                    continue;
                                }

                                int firstIdx = token.indexOf('[');

                                int lastIdx = token.length() - 1;

                                // The bracket form needs ']' as the last char and '[' after
                                // position 0, so "[x]" is treated as a plain token.
                                if (token.charAt(lastIdx) == ']' && firstIdx > 0) {
                                    String replaceValue = token.substring(firstIdx + 1, lastIdx);

                                    token = token.substring(0, firstIdx);

                                    // Because tokens are scanned in order, "default[...]"
                                    // overrides every hit that no earlier token changed.
                                    if ("default".equals(token)) {
                                        match = new StringBuilder(replaceValue);

                                        break;
                                    }

                                    if (token.equals(match.toString())) {
                                        match = new StringBuilder(replaceValue);

                                        break;
                                    }

                                    if (token.startsWith("*") && token.endsWith("*")) {
                                        String intermediateMatcher = token.substring(1, token.length() - 1);

                                        if (match.toString().contains(intermediateMatcher)) {
                                            match = new StringBuilder(replaceValue);

                                            break;
                                        }
                                    } else if (token.endsWith("*")) {
                                        String suffixMather = token.substring(0, token.length() - 1);

                                        if (match.toString().startsWith(suffixMather)) {
                                            match = new StringBuilder(replaceValue);

                                            break;
                                        }
                                    } else if (token.startsWith("*")) {
                                        String prefixMather = token.substring(1);

                                        if (match.toString().endsWith(prefixMather)) {
                                            match = new StringBuilder(replaceValue);

                                            break;
                                        }
                                    }
                                } else {
                                    // A plain token equal to the whole hit empties it, so nothing
                                    // is appended for this hit.
                                    if (token.equals(match.toString())) {
                                        match = new StringBuilder();

                                        break;
                                    }

                                    // After removing the token, leading non-letters (spaces,
                                    // digits, punctuation) go too: "Mr. Smith" with token "Mr."
                                    // becomes " Smith", then "Smith".
                                    if (match.toString().startsWith(token)) {
                                        match.delete(0, token.length());

                                        while (match.length() > 0 && !Character.isAlphabetic(match.charAt(0))) {
                                            match.deleteCharAt(0);
                                        }

                                        break;
                                    }

                                    // Trailing non-letters are removed in the same way: "Smith
                                    // (spam)" with token "(spam)" becomes "Smith " and then
                                    // "Smith".
                                    if (match.toString().endsWith(token)) {
                                        match.delete(match.length() - token.length(), match.length());

                                        while (match.length() > 0 && !Character.isAlphabetic(match.charAt(match.length() - 1))) {
                                            match.deleteCharAt(match.length() - 1);
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Prefix and postfix wrap only non-empty hits; separate hits are appended back
                    // to back, so the prefix and postfix are what divide them in data.
                    if (match.length() > 0) {
                        if (prefixForAllMatches.length() > 0) {
                            match.insert(0, prefixForAllMatches);
                        }

                        if (postfixForAllMatches.length() > 0) {
                            match.append(postfixForAllMatches);
                        }
                    }

                    if (match.length() > 0) {
                        data.append(match.toString());

                        // Method 2 keeps only the first non-empty hit.
                        if (parse_method == 2) {
                            break;
                        }
                    }
                }
            }

            // Non-review methods have already written their output; review methods stop here when
            // no sentence was collected.
            if (!processReviews || sentences.size() <= 0) {
                return;
            }

            for (Sentence sentence : sentences) {
                // Every sentence is scored before any selection, since selectTop compares scores.
                sentence.computeScore();
            }

            // The number of sentences kept depends on the method: 10 for method 4, 5 for method 7
            // and 3 for method 8, each sentence wrapped in the prefix and postfix.
            if ((parse_method == 4) || (parse_method == 7) || (parse_method == 8)) {
                int topCount = 3;

                if (parse_method == 4) {
                    topCount = 10;
                } else if (parse_method == 7) {
                    topCount = 5;
                }

                List<Sentence> topSentences = Sentence.selectTop(sentences, topCount);

                for (Sentence topSentence : topSentences) {
                    if (prefixForAllMatches.length() > 0) {
                        data.append(prefixForAllMatches);
                    }

                    data.append(topSentence.text);

                    if (postfixForAllMatches.length() > 0) {
                        data.append(postfixForAllMatches);
                    }
                }
            } else if ((parse_method == 5) || (parse_method == 6)) {
                // Candidates are used only when exactly three come back: slot 0 is the main name,
                // slot 2 the fallback when slot 0 is null, and for method 5 slot 1 is added in
                // parentheses, giving "<main> (<second>)" inside the prefix and postfix.
                NameCandidate[] candidates = NameCandidate.selectCandidates(Sentence.flattenSegments(sentences));

                if (candidates != null && candidates.length == 3) {
                    if (candidates[0] != null) {
                        if (prefixForAllMatches.length() > 0) {
                            data.append(prefixForAllMatches);
                        }

                        data.append(candidates[0].stripTrailingPunctuation());

                        if (parse_method == 5 && candidates[1] != null) {
                            data.append(" (").append(candidates[1].stripTrailingPunctuation()).append(")");
                        }

                        if (postfixForAllMatches.length() > 0) {
                            data.append(postfixForAllMatches);
                        }
                    } else if (candidates[2] != null) {
                        if (prefixForAllMatches.length() > 0) {
                            data.append(prefixForAllMatches);
                        }

                        data.append(candidates[2].stripTrailingPunctuation());

                        if (parse_method == 5 && candidates[1] != null) {
                            data.append(" (").append(candidates[1].stripTrailingPunctuation()).append(")");
                        }

                        if (postfixForAllMatches.length() > 0) {
                            data.append(postfixForAllMatches);
                        }
                    }
                }
            } else if (parse_method == 3) {
                // Method 3 appends the single best candidate's display name with no prefix or
                // postfix.
                NameCandidate best = NameCandidate.bestOf(Sentence.flattenSegments(sentences));

                if (best != null) {
                    data.append(best.displayName());
                }
            }

            return;
        } catch (Exception ex) {
            Log.e("CIS_WebExecutor", ex.toString());
        }
    }

    /**
     * True when at least one receiver is registered for the intent; flags 0 apply no extra
     * filtering to the query.
     */
    public static boolean hasBroadcastReceiver(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        return list != null && list.size() > 0;
    }

    /**
     * Returns its argument so the check can be used inline; zero passes.
     */
    public static int requireNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }

        return value;
    }

    /**
     * Checks the key first, so a null key is reported even when the value is null too; for key "a"
     * and a null value the message is "null value in entry: a=null".
     */
    public static void requireEntryNotNull(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }

        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }

    /**
     * Example: ("count", -2) throws with "count cannot be negative but was: -2".
     */
    public static int requireNamedNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }

        return value;
    }

    /**
     * The message goes through String.valueOf, so a null message becomes "null" rather than
     * failing.
     */
    public static <T> T requireNonNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }

        return reference;
    }

    /**
     * A null manager yields a new empty list, so callers can iterate without a null check.
     */
    public static List<PhoneAccountHandle> getCallCapablePhoneAccounts(TelecomManager manager) {
        if (manager != null) {
            return manager.getCallCapablePhoneAccounts();
        }

        return new ArrayList<>();
    }

    /**
     * Calls getPhoneAccount only when ApiLevelCheck.hasMethod reports it present on
     * TelecomManager; a null manager or a missing method gives null.
     */
    public static PhoneAccount getPhoneAccount(TelecomManager manager, PhoneAccountHandle handle) {
        if (manager != null && ApiLevelCheck.hasMethod("android.telecom.TelecomManager", "getPhoneAccount", PhoneAccountHandle.class)) {
            return manager.getPhoneAccount(handle);
        }

        return null;
    }

    /**
     * Appends the value of one template leaf. "$string" appends ResourceLookup's lookup of the
     * response. "$switch:" is followed by a JSON object whose keys are patterns: "x" equal, "x*"
     * starts with, "*x" ends with, "*x*" contains, and "$default". The first key that matches, in
     * the order names() returns them, wins, and the value "$value" stands for the response itself.
     * Any other template appends nothing, as does an empty template or response.
     */
    public static void appendTemplateValue(String response, String vTemplate, StringBuilder data) throws JSONException {
        if (TextUtils.isEmpty(vTemplate) || TextUtils.isEmpty(response)) {
            return;
        }

        if ("$string".equals(vTemplate)) {
            data.append(ResourceLookup.instance.lookup(response));
        } else if (vTemplate.startsWith("$switch:")) {
            // 8 is the length of "$switch:", so only the JSON object after the colon is parsed;
            // invalid JSON appends nothing.
            JSONObject jSwitch = CommonUtils2.parseJsonObject(vTemplate.substring(8));

            if (jSwitch == null) {
                return;
            }

            JSONArray names = jSwitch.names();

            // Fallback handling: a "$default" key supplies the value used when nothing matches;
            // when that key is absent, the value of each non-matching contains case is kept
            // instead, so the last such case seen is appended. Example:
            // {"spam*":"Spam","$default":"$value"} gives "Spam" for "spam call" and "hello" for
            // "hello".
            boolean allCasesAreMisatched = true;

            String defaultCaseValue = null;

            for (int n = 0; n < names.length(); n++) {
                String token = names.getString(n);

                if (token.startsWith("*")) {
                    String intermediateToken = token.substring(1);

                    if (intermediateToken.endsWith("*")) {
                        intermediateToken = intermediateToken.substring(0, intermediateToken.length() - 1);

                        if (response.contains(intermediateToken)) {
                            data.append(resolveValue(jSwitch.getString(token), response));

                            allCasesAreMisatched = false;

                            break;
                        } else if (!jSwitch.has("$default")) {
                            defaultCaseValue = jSwitch.getString(token);
                        }
                    } else {
                        String suffixMatcher = intermediateToken;

                        if (response.endsWith(suffixMatcher)) {
                            data.append(resolveValue(jSwitch.getString(token), response));

                            allCasesAreMisatched = false;

                            break;
                        }
                    }
                } else if (token.endsWith("*")) {
                    String prefixMatcher = token.substring(0, token.length() - 1);

                    if (response.startsWith(prefixMatcher)) {
                        data.append(resolveValue(jSwitch.getString(token), response));

                        allCasesAreMisatched = false;

                        break;
                    }
                } else {
                    if (response.equals(token)) {
                        data.append(resolveValue(jSwitch.getString(token), response));

                        allCasesAreMisatched = false;

                        break;
                    } else if ("$default".equals(token)) {
                        defaultCaseValue = resolveValue(jSwitch.getString(token), response);
                    }
                }
            }

            if (allCasesAreMisatched && !TextUtils.isEmpty(defaultCaseValue)) {
                data.append(defaultCaseValue);
            }
        }
    }


    /**
     * The template must be a two-element array, [elementTemplate, params], or nothing is appended;
     * params must be an object. $start and $end are 1-based positions of the first and last
     * element, and $delimiter, $prefix and $postfix surround each element. Each element is handled
     * by the method matching the element template's type, recursing for nested arrays. An element
     * of the wrong type throws JSONException to the caller.
     */
    public static void applyArrayTemplate(JSONArray arrObject, JSONArray arrTemplate, StringBuilder data) throws JSONException {
        if (arrTemplate.length() != 2)
            return;

        Object vTemplate = arrTemplate.get(0);

        JSONObject params = arrTemplate.getJSONObject(1);

        // Example: five strings with {"$start":2,"$end":3,"$delimiter":", "} skip index 0, append
        // index 1 with no delimiter because n equals startIdx, append ", " and index 2, then stop
        // at the $end check, giving "b, c".
        int startIdx = params.isNull("$start") ? 0 : Math.max(params.getInt("$start") - 1, 0);

        for (int n = 0; n < arrObject.length(); n++) {
            if ((!params.isNull("$start")) && (n < params.getInt("$start") - 1))
                continue;

            if (n > startIdx && !params.isNull("$delimiter"))
                data.append(params.getString("$delimiter"));

            if (!params.isNull("$prefix"))
                data.append(params.getString("$prefix"));

            if (vTemplate instanceof JSONObject) {
                applyObjectTemplate(arrObject.getJSONObject(n), (JSONObject) vTemplate, data);
            } else if (vTemplate instanceof JSONArray) {
                applyArrayTemplate(arrObject.getJSONArray(n), (JSONArray) vTemplate, data);
            } else if (vTemplate instanceof String) {
                appendTemplateValue(arrObject.getString(n), (String) vTemplate, data);
            }

            if (!params.isNull("$postfix"))
                data.append(params.getString("$postfix"));

            if ((!params.isNull("$end")) && (n >= params.getInt("$end") - 1))
                break;
        }
    }

    /**
     * Walks the template's keys in the order names() returns them, so output follows template
     * order, not object order. Keys absent or null in the object are skipped. Nested objects and
     * arrays recurse only when both sides have the same type, and any other template value is
     * applied as a string leaf. A JSONException is logged per key and the remaining keys still
     * run, so data may keep partial output from the failing key.
     */
    public static void applyObjectTemplate(JSONObject jsonObject, JSONObject template, StringBuilder data) {
        JSONArray tKeys = template.names();

        if (tKeys == null)
            return;

        for (int i = 0; i < tKeys.length(); i++) {
            try {
                String key = tKeys.getString(i);

                if (!TextUtils.isEmpty(key) && !jsonObject.isNull(key)) {

                    Object vTemplate = template.get(key);

                    Object vObject = jsonObject.get(key);

                    if (vTemplate != null && vObject != null && !(vTemplate.equals(JSONObject.NULL)) && !(vObject.equals(JSONObject.NULL))) {

                        if (vTemplate instanceof JSONObject) {
                            if (vObject instanceof JSONObject) {
                                applyObjectTemplate((JSONObject) vObject, (JSONObject) vTemplate, data);
                            }
                        } else if (vTemplate instanceof JSONArray) {
                            if (vObject instanceof JSONArray) {
                                applyArrayTemplate((JSONArray) vObject, (JSONArray) vTemplate, data);
                            }
                        } else {
                            // getString turns numbers and booleans into their text, so a string
                            // template also applies to non-string values.
                            appendTemplateValue(jsonObject.getString(key), template.getString(key), data);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("CIS_WebExecutor", e.toString());
            }
        }
    }


    /**
     * "$value" in a switch output means the response itself; any other value is used literally.
     */
    public static String resolveValue(String value, String response) {
        return "$value".equals(value) ? response : value;
    }

    /**
     * Checks whether this app's accessibility service is enabled
     *
     * @return TRUE if service is enabled
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // Scans the enabled accessibility services for one whose package is this app and whose
        // class is this app's accessibility service; the mask has all bits set so services of
        // every feedback type are listed.
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        for (AccessibilityServiceInfo service : am.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK)) {
            ServiceInfo si = service.getResolveInfo().serviceInfo;

            if (si.packageName.equals(context.getPackageName()) && si.name.equals(AGCAccessibilityService.class.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the "text" setting contains "%number_", i.e. any of the number placeholders
     * sendRequest replaces; missing settings or text give false.
     */
    public static boolean hasNumberPlaceholder(WSInternetServicesListItem mWSService) {
        boolean result = false;

        JSONObject jsonObject = CommonUtils2.parseJsonObject(mWSService.getJsonSettings());

        if (jsonObject == null) {
            return false;
        }

        String mRequest = CommonUtils2.optString(jsonObject, "text");

        if (TextUtils.isEmpty(mRequest)) {
            return false;
        }

        result = mRequest.indexOf("%number_") != -1;

        return result;
    }

    /**
     * Builds, but does not send, the start-recording broadcast. type 1 selects one receiver action
     * and the "startrecordingoverlay" command; any other type selects the other action and
     * "startrecording". Recorder 1 gets file extension, output format and encoder extras, and
     * recorder 3 none of those; both then get bit rate, sampling rate and channels. Every other
     * recorder value gets only the LAME extras and returns early.
     */
    public static Intent buildRecordingIntent(int type, String phoneNumber, int dicatophoneRecorder, String dictaphoneRecorderInternalFileExt, int dictaphoneRecorderInternalOutputFormat, int dictaphoneRecorderInternalAudioEncoder, int dictaphoneRecorderInternalBitRate, int dictaphoneRecorderInternalSamplingRate, int dictaphoneRecorderInternalAudioChannels, int dictaphoneRecorderLameInSamplingRate, int dictaphoneRecorderLameOutSamplingRate, int dictaphoneRecorderLameOutChannels, int dictaphoneRecorderLameOutBitrate, float dictaphoneRecorderLameScaleInput, int dictaphoneRecorderLameQuality, int dictaphoneRecorderLameMode, int dictaphoneRecorderLameVbrMode, int dictaphoneRecorderLameVbrQuality, int dictaphoneRecorderLameAbrMeanBitrate, int dictaphoneRecorderLameLowpassFreq, int dictaphoneRecorderLameHighpassFreq) {
        Intent serviceIntent = null;

        String receiverAction = type == 1 ? "ru.lanlaren.systemvoicecallrecorder.SRS_RECEIVER_EVENT" : "ru.lanlaren.acontactnextdonateedition.AS_SERVICE_RECEIVER_EVENT";

        serviceIntent = new Intent(receiverAction);

        serviceIntent.putExtra("command", type == 1 ? "startrecordingoverlay" : "startrecording");

        serviceIntent.putExtra("number", phoneNumber);

        serviceIntent.putExtra("dictaphone_recorder", dicatophoneRecorder);

        // The recorder value is always sent, so the receiver can tell which group of extras to
        // read.
        if (dicatophoneRecorder == 1) {
            serviceIntent.putExtra("dictaphone_recorder_internal_file_ext", dictaphoneRecorderInternalFileExt);
            serviceIntent.putExtra("dictaphone_recorder_internal_output_format", dictaphoneRecorderInternalOutputFormat);
            serviceIntent.putExtra("dictaphone_recorder_internal_audio_encoder", dictaphoneRecorderInternalAudioEncoder);

        } else if (dicatophoneRecorder != 3) {

            // LAME mp3 start

            serviceIntent.putExtra("dictaphone_recorder_lame_in_sampling_rate", dictaphoneRecorderLameInSamplingRate);

            serviceIntent.putExtra("dictaphone_recorder_lame_out_sampling_rate", dictaphoneRecorderLameOutSamplingRate);

            serviceIntent.putExtra("dictaphone_recorder_lame_out_channels", dictaphoneRecorderLameOutChannels);

            serviceIntent.putExtra("dictaphone_recorder_lame_out_bitrate", dictaphoneRecorderLameOutBitrate);

            // Put as a float extra, so the receiver must read it as a float; reading it as an int
            // returns that reader's default.
            serviceIntent.putExtra("dictaphone_recorder_lame_scale_input", dictaphoneRecorderLameScaleInput);

            serviceIntent.putExtra("dictaphone_recorder_lame_quality", dictaphoneRecorderLameQuality);

            serviceIntent.putExtra("dictaphone_recorder_lame_mode", dictaphoneRecorderLameMode);

            serviceIntent.putExtra("dictaphone_recorder_lame_vbr_mode", dictaphoneRecorderLameVbrMode);

            serviceIntent.putExtra("dictaphone_recorder_lame_vbr_quality", dictaphoneRecorderLameVbrQuality);

            serviceIntent.putExtra("dictaphone_recorder_lame_abr_mean_bitrate", dictaphoneRecorderLameAbrMeanBitrate);

            serviceIntent.putExtra("dictaphone_recorder_lame_lowpass_freq", dictaphoneRecorderLameLowpassFreq);

            serviceIntent.putExtra("dictaphone_recorder_lame_highpass_freq", dictaphoneRecorderLameHighpassFreq);

            // LAME mp3 end

            return serviceIntent;
        }

        // recorders 1 and 3 both get the internal bit rate, sampling rate and channel count

        serviceIntent.putExtra("dictaphone_recorder_internal_bit_rate", dictaphoneRecorderInternalBitRate);

        serviceIntent.putExtra("dictaphone_recorder_internal_sampling_rate", dictaphoneRecorderInternalSamplingRate);

        serviceIntent.putExtra("dictaphone_recorder_internal_audio_channels", dictaphoneRecorderInternalAudioChannels);

        return serviceIntent;
    }

    /**
     * The action is chosen by viewType exactly as in buildRecordingIntent, so a stop reaches the
     * same receiver that was started; failures are logged rather than thrown.
     */
    public static void sendStopRecording(Context context, int viewType) {
        try {
            String receiverAction = viewType == 1 ? "ru.lanlaren.systemvoicecallrecorder.SRS_RECEIVER_EVENT" : "ru.lanlaren.acontactnextdonateedition.AS_SERVICE_RECEIVER_EVENT";

            Intent intent = new Intent(receiverAction);

            intent.putExtra("command", "stoprecording");

            context.sendBroadcast(intent);
        } catch (Exception e) {
            ContactUtils.logError("App_AudioUtils", e);
        }
    }

    /**
     * Replaces each "%s" in order with the next argument. A null argument prints "null", and a
     * toString that throws is logged at WARNING and shown as "<Class@hash threw ExceptionClass>".
     * Arguments left over are appended in brackets, and placeholders left over stay literal: ("%s
     * of %s", 1, 5, 7) gives "1 of 5 [7]", and ("%s-%s", "a") gives "a-%s". The args array is
     * overwritten with the string forms.
     */
    public static String formatMessage(
            String template, Object... args) {

        // turn every argument into a string, tolerating failing toString() calls
        for (int n = 0; n < args.length; n++) {
            Object arg = args[n];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    // The identity hash is used because hashCode may throw just as toString did.
                    String objectToString = arg.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                            "Exception during lenientFormat for " + objectToString, e);
                    arg = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            }
            args[n] = arg;
        }

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(
                template.length() + 16 * args.length);
        // templateStart marks the first template char not yet copied; each placeholder found
        // advances it past the two-char "%s".
        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        // Copies the rest of the template, including any placeholders left without an argument.
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            // Leftover arguments are listed as " [a, b]" so none is silently lost.
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }
}
