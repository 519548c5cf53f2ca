// Stands in for the theme catalogue and the configuration catalogue servers, on localhost.
// GET /themes and GET /configurations answer {"status":"ok","themes":[...]} with the entries
// added by addTheme/addConfiguration (id, title, excerpt lines, three preview addresses);
// GET /files/<name> answers the bytes put with putFile (theme/configuration zips, previews),
// 404 for a name it does not hold. The app reads the catalogue addresses from the settings
// "themes_catalog_url" and "configurations_catalog_url" (see url()).
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CatalogServer {
    public final HttpServer server;
    public final JSONArray themes = new JSONArray();
    public final JSONArray configurations = new JSONArray();
    public final Map<String, byte[]> files = new HashMap<>();

    public CatalogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/themes", ex -> send(ex, 200, list(themes)));
        server.createContext("/configurations", ex -> send(ex, 200, list(configurations)));
        server.createContext("/files/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
            send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        server.start();
    }

    /** The address of a path on this server, e.g. url("/themes"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void putFile(String name, byte[] body) {
        files.put(name, body);
    }

    /** Adds a theme; its excerpt lines are series, author, version and the download address. */
    public void addTheme(int id, String title, String series, String author, String version, String download) {
        themes.put(entry(id, title, series + "\n" + author + "\n" + version + "\n" + download));
    }

    public void addConfiguration(int id, String title, String series, String author, String version, String download) {
        configurations.put(entry(id, title, series + "\n" + author + "\n" + version + "\n" + download));
    }

    private JSONObject entry(int id, String title, String excerpt) {
        try {
            return new JSONObject().put("id", id).put("title", title).put("excerpt", excerpt)
                    .put("thumb1", url("/files/" + id + "_1.png")).put("thumb2", url("/files/" + id + "_2.png"))
                    .put("thumb3", url("/files/" + id + "_3.png"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] list(JSONArray entries) {
        try {
            return new JSONObject().put("status", "ok").put("themes", entries).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
