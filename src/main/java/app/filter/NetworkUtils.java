/*
 * Answers whether the device is online and runs blocking HTTP GET and POST calls that return a
 * status code and text body as a WSWebResponse. isOnline checks on its first call whether the
 * build looks like an emulator and keeps the answer in static fields. Emulators and calls without
 * ping defer to isNetworkConnected, while other calls run a one-packet ping. Both HTTP helpers
 * follow one flow: open the connection, apply positive timeouts, send, read the status, read the
 * success or error stream line by line, and disconnect.
 */
package app.filter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

public class NetworkUtils {

    /**
     * Holds the emulator verdict, which is meaningful only once emulatorChecked is true; both are
     * plain statics shared by every caller.
     */
    public static boolean isEmulator = false;
    public static boolean emulatorChecked = false;

    /**
     * Returns false when the ping cannot start, is interrupted or exits non-zero; isPing has no
     * effect on emulators.
     */
    public static boolean isOnline(Context context, boolean isPing) {
        if (!emulatorChecked) {
            emulatorChecked = true;
            // Emulator builds are recognized by well-known Build properties
            String buildFingerprint = Build.FINGERPRINT;
            // For the newer sdk_gphone images to count, all six of these properties must match.
            boolean isSdkGphoneFingerprint = (buildFingerprint.startsWith("google/sdk_gphone_")
                    && buildFingerprint.endsWith(":user/release-keys")
                    && "Google".equals(Build.MANUFACTURER)
                    && Build.PRODUCT.startsWith("sdk_gphone_")
                    && "google".equals(Build.BRAND)
                    && Build.MODEL.startsWith("sdk_gphone_"));
            // Any one of the generic markers alone also marks the build as an emulator.
            isEmulator = isSdkGphoneFingerprint
                    || buildFingerprint.startsWith("generic")
                    || buildFingerprint.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86");
        }
        if (isEmulator) {
            return isNetworkConnected(context);
        } else if (isPing) {
            Process process = null;
            try {
                // The system property internet.check.address points the check at another machine
                process = Runtime.getRuntime().exec("ping -w 1 -c 1 " + System.getProperty("internet.check.address", "8.8.8.8"));
                // ping exits with 0 only when a reply arrived, so an unreachable address gives a
                // non-zero code and false.
                int mPingResult = process.waitFor();
                return mPingResult == 0;
            } catch (InterruptedException ignore) {
                Log.e("CIS_CISWeb", ignore.toString());
            } catch (IOException e) {
                Log.e("CIS_CISWeb", e.toString());
            } finally {
                if (process != null)
                    process.destroy();
            }
        }else {
            return isNetworkConnected(context);
        }
        // Reached only after an exception was caught on the ping path.
        return false;
    }

    /**
     * Blocks the calling thread; a timeout of zero or less keeps the connection's default. The
     * code stays -1 when the request fails before a status is received.
     */
    public static WSWebResponse httpGet(String connectUrl, int connectTimeout, int socketTimeout) {
        HttpURLConnection connection = null;
        String body = null;
        int code = -1;
        try {

            //Create connection
            URL url = new URL(connectUrl);
            connection = (HttpURLConnection) url.openConnection();

            if (connectTimeout > 0) {
                connection.setConnectTimeout(connectTimeout);
            }
            if (socketTimeout > 0) {
                connection.setReadTimeout(socketTimeout);
            }

            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36");
            connection.setRequestProperty("Accept-Charset","UTF-8");

            // getResponseCode sends the request and waits for the status line.
            code = connection.getResponseCode();

            InputStreamReader is;
            // Codes up to 299 read the normal stream and all higher codes read the error stream,
            // so a 404 returns the server's error page as the body.
            if (code <= 299){
                is = new InputStreamReader(connection.getInputStream());
            } else {
                is = new InputStreamReader(connection.getErrorStream());
            }

            BufferedReader reader = new BufferedReader(is);
            StringBuffer content = new StringBuffer();
            String line;

            // readLine strips line endings and each line gets '\n' back, so "a\r\nb" becomes
            // "a\nb\n" with a trailing newline.
            while ((line = reader.readLine()) != null) {
                content.append(line);
                content.append('\n');
            }
            reader.close();
            body = content.toString();

        } catch (Exception e) {
            // The status code set so far (-1 when none was read) is returned with an empty body
        } finally {
            // disconnect also runs after a failure, so the connection is released on every path.
            if (connection != null)
                connection.disconnect();
        }

        return new WSWebResponse(code, body);
    }

    /**
     * Follows the same flow as httpGet, but first sends jsonInputString as a UTF-8 JSON body.
     */
    public static WSWebResponse httpPost(String connectUrl, String jsonInputString, int connectTimeout, int socketTimeout) {
        HttpURLConnection connection = null;
        String body = null;
        int code = -1;
        try {

            //Create connection
            URL url = new URL(connectUrl);
            connection = (HttpURLConnection) url.openConnection();

            if (connectTimeout > 0) {
                connection.setConnectTimeout(connectTimeout);
            }
            if (socketTimeout > 0) {
                connection.setReadTimeout(socketTimeout);
            }

            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
            connection.setRequestProperty("Accept-Charset","UTF-8");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            // A null payload sends a POST with no body.
            if (jsonInputString != null) {
                // setDoOutput must come before getOutputStream, which throws otherwise.
                connection.setDoOutput(true);
                // Try-with-resources closes the body stream before getResponseCode reads the
                // reply.
                try(OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            code = connection.getResponseCode();

            InputStreamReader is;
            if (code <= 299){
                is = new InputStreamReader(connection.getInputStream());
            } else {
                is = new InputStreamReader(connection.getErrorStream());
            }

            BufferedReader reader = new BufferedReader(is);
            StringBuffer content = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                content.append(line);
                content.append('\n');
            }
            reader.close();
            body = content.toString();

        } catch (Exception e) {
            // The status code set so far (-1 when none was read) is returned with an empty body
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return new WSWebResponse(code, body);
    }

    /**
     * The reviews.url system property overrides the default address.
     */
    public static String getReviewsUrl() {
        return System.getProperty("reviews.url", "https://service.example/reviews");
    }

    /**
     * Returns true only when an active network is connected and validated; a null context or any
     * exception gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null)
            return false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
                // VALIDATED means the system has confirmed that this network reaches the internet,
                // which isConnected alone does not show.
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } catch (Exception ex) {
            Log.e("CIS_CISWeb", ex.toString());
        }

        return false;
    }

    /**
     * Looser than isNetworkConnected because any connected active network counts, with no
     * validation; a null context throws inside the try, is logged and gives false.
     */
    public static boolean isConnected2(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
            Log.e("CIS_CISWeb", ex.toString());
        }

        return false;
    }

}
