// Stands in for the reviews server (NetworkUtils.getReviewsUrl(), property "reviews.url") and its
// disabled-services list (properties "callerid.disabled.url", "mnp.disabled.url"), on localhost.
// Reviews posted to /reviews are kept in memory and returned by /reviews/v2/aggregate/<number>;
// /reviews/delete removes the matching review.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ReviewsServer {
    public final HttpServer server;
    public final Map<String, List<JSONObject>> reviews = new HashMap<>();
    public final JSONArray disabledServices = new JSONArray();

    public ReviewsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reviews", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reviews";
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/reviews/v2/process/disabled")) {
                send(ex, 200, disabledServices.toString());
            } else if (path.startsWith("/reviews/v2/aggregate/")) {
                send(ex, 200, aggregate(path.substring("/reviews/v2/aggregate/".length())).toString());
            } else if (path.equals("/reviews") && "POST".equals(ex.getRequestMethod())) {
                JSONObject review = new JSONObject(body(ex));
                review.put("ts", now());
                reviews.computeIfAbsent(review.getString("number"), k -> new ArrayList<>()).add(review);
                send(ex, 200, "{\"result\":\"ok\"}");
            } else if (path.equals("/reviews/delete") && "POST".equals(ex.getRequestMethod())) {
                JSONObject review = new JSONObject(body(ex));
                List<JSONObject> list = reviews.get(review.getString("number"));
                boolean removed = false;
                for (Iterator<JSONObject> it = list == null ? null : list.iterator(); it != null && it.hasNext(); ) {
                    JSONObject r = it.next();
                    if (r.optString("title").equals(review.optString("title")) && r.optString("comment").equals(review.optString("comment"))) {
                        it.remove();
                        removed = true;
                        break;
                    }
                }
                send(ex, removed ? 200 : 404, "{}");
            } else {
                send(ex, 404, "{}");
            }
        } catch (Exception e) {
            send(ex, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    // Posted ratings are 1 positive, 3 neutral, 2 negative; the aggregate gives 0, 1, 2
    JSONObject aggregate(String number) throws Exception {
        int[] counts = new int[3];
        JSONArray list = new JSONArray();
        for (JSONObject r : reviews.getOrDefault(number, new ArrayList<>())) {
            int posted = r.optInt("rating");
            int rating = posted == 1 ? 0 : posted == 2 ? 2 : 1;
            counts[rating]++;
            list.put(new JSONObject().put("rating", rating).put("categoryId", r.optInt("categoryId"))
                    .put("title", r.optString("title")).put("comment", r.optString("comment")).put("ts", r.getString("ts")));
        }
        return new JSONObject().put("positive2", counts[0]).put("neutral2", counts[1]).put("negative2", counts[2]).put("aggregateReviews", list);
    }

    static String now() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
