// Stands in for an MNP web service on localhost (GET /mnp/<number>, set as the "mnp" service URL
// ".../mnp/%s"): answers the current operator and region it holds for a ported number, or 404.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MnpServer {
    public final HttpServer server;
    public final Map<String, JSONObject> operators = new HashMap<>();

    public MnpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mnp/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String number = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/mnp/".length()), "UTF-8");
        JSONObject op = operators.get(number);
        ReviewsServer.send(ex, op == null ? 404 : 200, op == null ? "{}" : op.toString());
    }
}
