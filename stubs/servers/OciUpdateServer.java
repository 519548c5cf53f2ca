// Stands in for the offline caller-id database update server (DatabaseUpdater, property
// "oci.updates.url" = url()) on localhost. It holds community data for numbers and serves them as a
// stable database: the version record, an index naming one file per number prefix (region), and
// each region file packed with the LZMA encoder (5 properties bytes, 8-byte unpacked size, data).
// A region file is a CompiledDb: field 1 the strings (titles, comments), field 2 a map from the
// number (uint64, without '+') to a StatsRecord (1 id, 2 positive, 3 negative, 4 neutral,
// 5 category, 6 title string index, 7 comment string index, 8 time). Numbers put in updates after
// that are served as an accumulative update (version, index, region files) of the same form.
package servers;

import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lzma.sdk.lzma.Encoder;

public class OciUpdateServer {
    public static class Entry {
        public int positive, negative, neutral, category;
        public String title, comment;
        public long time;

        public Entry(int positive, int neutral, int negative, int category, String title, String comment) {
            this.positive = positive;
            this.neutral = neutral;
            this.negative = negative;
            this.category = category;
            this.title = title;
            this.comment = comment;
            this.time = System.currentTimeMillis();
        }
    }

    public final HttpServer server;
    // number (E.164) -> community data; the region of a number is its first prefixLength characters
    public final Map<String, Entry> numbers = new TreeMap<>();
    public int prefixLength = 5;
    public String version = "2026-12-18-10-00";
    public final Map<String, Entry> updates = new TreeMap<>();
    public String updateVersion = "2026-12-18-12-00";
    public int downloads;

    public OciUpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reviews/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reviews/";
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring("/reviews/".length());
        String query = ex.getRequestURI().getRawQuery();
        try {
            switch (call) {
                case "hasnewstableversion":
                    sendText(ex, version.equals(param(query, "version")) ? "0" : "1");
                    break;
                case "hasnewaccumulativeversion":
                    sendText(ex, updates.isEmpty() || updateVersion.equals(param(query, "version")) ? "0" : "1");
                    break;
                case "getaccumulativeversion":
                    if (updates.isEmpty())
                        send(ex, 204, new byte[0]);
                    else
                        send(ex, 200, versionRecord(updateVersion, updates));
                    break;
                case "getaccumulativeindex":
                    send(ex, 200, indexRecord(updates));
                    break;
                case "getaccumulativefile": {
                    String region = param(query, "file");
                    if (!regions(updates).contains(region)) {
                        send(ex, 404, new byte[0]);
                    } else {
                        send(ex, 200, regionFile(updates, region));
                    }
                    break;
                }
                case "getstabledbsize": {
                    long size = 0;
                    for (String region : regions(numbers))
                        size += regionFile(numbers, region).length;
                    sendText(ex, String.valueOf(size));
                    break;
                }
                case "getstableversion":
                    send(ex, 200, versionRecord(version, numbers));
                    break;
                case "getstableindex":
                    send(ex, 200, indexRecord(numbers));
                    break;
                case "getstablefile": {
                    String region = param(query, "file");
                    if (!regions(numbers).contains(region)) {
                        send(ex, 404, new byte[0]);
                    } else {
                        downloads++;
                        send(ex, 200, regionFile(numbers, region));
                    }
                    break;
                }
                default:
                    send(ex, 204, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, new byte[0]);
        }
    }

    List<String> regions(Map<String, Entry> numbers) {
        List<String> list = new ArrayList<>();
        for (String n : numbers.keySet()) {
            String region = n.substring(0, Math.min(prefixLength, n.length()));
            if (!list.contains(region))
                list.add(region);
        }
        return list;
    }

    // SettingsRecord: 1 version label, 3 number count, 8 time
    byte[] versionRecord(String version, Map<String, Entry> numbers) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(1, version);
        out.writeInt32(3, numbers.size());
        out.writeInt64(8, System.currentTimeMillis());
        out.flush();
        return bytes.toByteArray();
    }

    // PhoneMetadata: 1 name, 2 the region files
    byte[] indexRecord(Map<String, Entry> numbers) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(1, "stable");
        for (String region : regions(numbers))
            out.writeString(2, region);
        out.flush();
        return bytes.toByteArray();
    }

    byte[] regionFile(Map<String, Entry> numbers, String region) throws IOException {
        List<String> strings = new ArrayList<>();
        ByteArrayOutputStream stats = new ByteArrayOutputStream();
        CodedOutputStream map = CodedOutputStream.newInstance(stats);
        for (Map.Entry<String, Entry> e : numbers.entrySet()) {
            if (!e.getKey().startsWith(region))
                continue;
            long number = Long.parseLong(e.getKey().substring(1));
            Entry v = e.getValue();
            ByteArrayOutputStream rec = new ByteArrayOutputStream();
            CodedOutputStream r = CodedOutputStream.newInstance(rec);
            r.writeUInt64(1, number);
            r.writeInt32(2, v.positive);
            r.writeInt32(3, v.negative);
            r.writeInt32(4, v.neutral);
            r.writeInt32(5, v.category);
            r.writeInt32(6, index(strings, v.title));
            r.writeInt32(7, index(strings, v.comment));
            r.writeInt64(8, v.time);
            r.flush();
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            CodedOutputStream en = CodedOutputStream.newInstance(entry);
            en.writeUInt64(1, number);
            en.writeByteArray(2, rec.toByteArray());
            en.flush();
            map.writeByteArray(1, entry.toByteArray());
        }
        map.flush();
        ByteArrayOutputStream db = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(db);
        for (String s : strings)
            out.writeString(1, s);
        out.writeByteArray(2, stats.toByteArray());
        out.flush();
        return pack(db.toByteArray());
    }

    static int index(List<String> strings, String s) {
        if (s == null)
            return -1;
        if (!strings.contains(s))
            strings.add(s);
        return strings.indexOf(s);
    }

    static byte[] pack(byte[] data) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        Encoder encoder = new Encoder();
        encoder.setEndMarkerMode(false);
        encoder.writeCoderProperties(packed);
        for (int i = 0; i < 8; i++)
            packed.write((int) ((long) data.length >>> (8 * i)) & 0xFF);
        encoder.code(new ByteArrayInputStream(data), packed, -1, -1, null);
        return packed.toByteArray();
    }

    static String param(String query, String name) throws IOException {
        if (query != null)
            for (String p : query.split("&"))
                if (p.startsWith(name + "="))
                    return URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
        return null;
    }

    static void sendText(HttpExchange ex, String text) throws IOException {
        send(ex, 200, text.getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
