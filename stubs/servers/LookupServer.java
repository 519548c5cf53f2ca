// Stands in for the caller-id look-up services on localhost: a user-defined web service
// (GET /lookup/<number>, set as the service's URL ".../lookup/%s") answers the caller it holds for
// the number as JSON ({} when it knows none); the community service (POST /cfa with phone=<number without plus>,
// property "callerid.cfa.url") answers the number's comments.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LookupServer {
    public final HttpServer server;
    public final Map<String, JSONObject> callers = new HashMap<>();
    public final Map<String, JSONArray> comments = new HashMap<>();
    public int requests;

    public LookupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lookup/", this::lookup);
        server.createContext("/cfa", this::cfa);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void lookup(HttpExchange ex) throws IOException {
        requests++;
        String number = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/lookup/".length()), "UTF-8");
        JSONObject caller = callers.get(number);
        ReviewsServer.send(ex, 200, caller == null ? "{}" : caller.toString());
    }

    // Comments are [text, stars "1".."5", category code, "yyyy-MM-dd HH:mm:ss"]
    synchronized void cfa(HttpExchange ex) throws IOException {
        requests++;
        String body = ReviewsServer.body(ex);
        String number = body.startsWith("phone=") ? "+" + URLDecoder.decode(body.substring(6).trim(), "UTF-8") : "";
        JSONArray list = comments.getOrDefault(number, new JSONArray());
        try {
            ReviewsServer.send(ex, 200, new JSONObject().put("comments_count", list.length()).put("comments", list).toString());
        } catch (Exception e) {
            ReviewsServer.send(ex, 500, "{}");
        }
    }
}
