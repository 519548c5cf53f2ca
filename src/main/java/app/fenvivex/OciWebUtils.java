/*
 * HTTP and connectivity helpers for the update job. downloadFile streams a GET response body into
 * a file, fetchText reads a whole response as one string, and isInternetAvailable checks the
 * active network before work starts. Both network calls first run
 * LegacyTlsSetup.useSystemTrustStore, so that on older API levels HTTPS uses a socket factory
 * built from the system trust store. Both also use 20-second connect and read timeouts.
 */
package app.fenvivex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import http.HttpResponse;

public class OciWebUtils {
    /**
     * Returns true only when the server answers 200 and the number of bytes written matches
     * Content-Length, or no length was sent. Otherwise it returns false and deletes any partial
     * file.
     */
    public static boolean downloadFile(String urlPath, File file) {
        boolean res = true;

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // The old copy is removed up front, so a failed download never leaves stale data behind
        // under the same name.
        if (file.exists())
            file.delete();

        LegacyTlsSetup.useSystemTrustStore();

        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Таймаут подключения
            urlConnection.setConnectTimeout(20000);
            // Таймаут чтения
            urlConnection.setReadTimeout(20000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();


            int respCode = urlConnection.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                // getContentLength gives -1 when the header is absent or does not fit in an int;
                // that case skips the length check.
                int contentLength = urlConnection.getContentLength();
                int totalLength = 0;
                out = new FileOutputStream(file);
                in = urlConnection.getInputStream();

                byte[] buffer = new byte[4096];

                int length;
                while ((length = in.read(buffer)) != -1) {
                    totalLength+=length;
                    out.write(buffer, 0, length);
                }

                // For example, a Content-Length of 10000 with a stream that ends after 8192 bytes
                // yields false.
                if (contentLength == -1 || totalLength == contentLength)
                    res = true;
                else
                    res = false;
            } else
                res = false;
        } catch (Exception e) {
            Log.e("OCIWebUtils", file.getName() + " - " + e.getMessage());

            res = false;
        } finally {
            try {
                // The output is closed before the input, so the written bytes are flushed before
                // the length-based cleanup below.
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Covers every failure path, including exceptions thrown mid-transfer.
        if (!res && file.exists())
            file.delete();

        return res;
    }

    /**
     * Returns null when no status code was obtained, for example when the connection fails.
     * Otherwise it returns an HttpResponse carrying the code and the body, and the body is null if
     * reading failed. Status codes of 300 and above are read from the error stream. Lines are
     * joined without separators, so line breaks are lost.
     */
    public static HttpResponse fetchText(String urlPath) {
        LegacyTlsSetup.useSystemTrustStore();
        LegacyTlsSetup.useSystemTrustStore();

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        String line;
        StringBuffer responseContent = new StringBuffer();
        int responseReason = -1;

        try {
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            // Таймаут подключения
            connection.setConnectTimeout(20000);
            // Таймаут чтения
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");

            // Getting the response code opens the connection and sends the request; no explicit
            // connect call is needed here.
            responseReason = connection.getResponseCode();
            if (responseReason >= HttpURLConnection.HTTP_MULT_CHOICE)
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            else
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            while ((line = reader.readLine()) != null) {
                responseContent.append(line);
            }
            reader.close();
        } catch (Exception e) {
            Log.e("OCIWebUtils", String.valueOf(e));
            responseContent = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseReason != -1 ? new HttpResponse(responseReason, responseContent != null ? responseContent.toString() : null, 1) : null;
    }

    /**
     * Returns true only for a connected active network that the system has marked as validated,
     * meaning internet access was confirmed. When wifiOnly is set, the network must also be Wi-Fi.
     * A null context or any exception yields false.
     */
    public static boolean isInternetAvailable(Context context, boolean wifiOnly) {
        if (context == null)
            return false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
                if (!wifiOnly || connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    // The capabilities are looked up again for the active network, since the
                    // earlier checks use the older NetworkInfo API.
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
                else {
                    // Connected, but not over Wi-Fi while wifiOnly was requested; the method falls
                    // through and returns false.
                    Log.e("OCIWebUtils", "isInternetAvailableByNetwork is not WiFi connection");
                }
            }
        } catch (Exception e) {
            Log.e("OCIWebUtils", e.toString());
        }


        return false;
    }

}
