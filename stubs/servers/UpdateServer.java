// Stands in for the update-check server, on localhost, over https with a certificate for 127.0.0.1 made at start.
// POST /version with {"versioncode":"<n>"} answers "latest" when n is at least the held version code, else
// "<version name>|<apk address>"; GET /app.apk answers the held package bytes. The app reads the check address from
// the setting "update_check_url" (see url()). From start to stop() the JVM's https connections trust this server.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {
    public final HttpsServer server;
    public int versionCode;
    public String versionName;
    public byte[] apk = new byte[0];
    /** The package address the check answers with; null: this server's /app.apk. */
    public String link;
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();

    public UpdateServer(int versionCode, String versionName) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        SSLContext ssl = selfSigned();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/version", this::version);
        server.createContext("/app.apk", ex -> send(ex, 200, apk));
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** A key and certificate for IP 127.0.0.1 made by the JDK's keytool, as server key and sole trusted certificate. */
    private static SSLContext selfSigned() throws IOException {
        char[] pass = "changeit".toCharArray();
        File file = File.createTempFile("update-server", ".p12");
        try {
            file.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass), "-alias", "server",
                    "-keyalg", "RSA", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1")
                    .redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, pass);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, pass);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return ssl;
        } catch (java.security.GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void version(HttpExchange ex) throws IOException {
        String answer;
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            int asked = Integer.parseInt(new JSONObject(buf.toString("UTF-8")).getString("versioncode").trim());
            answer = asked >= versionCode ? "latest" : versionName + "|" + (link != null ? link : url("/app.apk"));
        } catch (Exception e) {
            answer = "error";
        }
        send(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    }
}
