// Stands in for the update-check server, on localhost. POST /version with {"versioncode":"<n>"}
// answers "latest" when n is at least the held version code, else "<version name>|<apk address>";
// GET /app.apk answers the held package bytes. The app reads the check address from the setting
// "update_check_url" (see url()).
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
    public final HttpServer server;
    public int versionCode;
    public String versionName;
    public byte[] apk = new byte[0];

    public UpdateServer(int versionCode, String versionName) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", this::version);
        server.createContext("/app.apk", ex -> send(ex, 200, apk));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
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
            answer = asked >= versionCode ? "latest" : versionName + "|" + url("/app.apk");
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
    }
}
