/*
 * On API level 24 and lower, replaces the process-wide default socket factory of
 * HttpsURLConnection with one whose trust managers come from the platform's default certificate
 * store; on newer levels it returns without changes.
 */
package app.fenvivex;

import android.os.Build;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/** Sets up the default TLS socket factory with the platform's certificate validation on API 24 and lower. */
public final class LegacyTlsSetup {

    public static void useSystemTrustStore() {
        if (Build.VERSION.SDK_INT > 24) {
            return;
        }

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory load the system's default trusted certificates.
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }
}
