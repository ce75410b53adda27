/*
 * A plain stand-in for the ad server that the SDK talks to, for running and testing it on this
 * machine; it is not a rebuild of any real ad server.
 *
 * Start: java stubs/AdServer.java PORT DATA_DIR [DELAY_MS]
 * (port 0 takes a free one; the first line printed names it). DATA_DIR holds ads/*.json, one ad
 * each with AppInfo's field names, and files/, which it serves at /files/ with Content-Length and
 * Range. URLs in an ad that start with "/files/" are handed out under this server's own address.
 * DELAY_MS slows each 8 KB of a served file, so that a download can be caught half way.
 *
 * POST /regist registers an app key of 32 characters with a new uid and refuses others; POST /ad
 * answers the folder's ads in turn; POST /recommend answers all of them; POST /report logs the
 * report. Every request is logged with its fields.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

    /** What registration hands out: the ad interval, the daily show limit. */
    static final int INTERVAL_MS = 60 * 60 * 1000;
    static final int DAILY_COUNT = 5;

    final File dataDir;
    final long delayMs;
    final AtomicInteger nextUid = new AtomicInteger(1000);
    final AtomicInteger nextAd = new AtomicInteger();

    AdServer(File dataDir, long delayMs) {
        this.dataDir = dataDir;
        this.delayMs = delayMs;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/AdServer.java PORT DATA_DIR [DELAY_MS]");
            System.exit(2);
        }
        AdServer server = new AdServer(new File(args[1]), args.length > 2 ? Long.parseLong(args[2]) : 0);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        log("ad server stand-in listening on port " + http.getAddress().getPort());
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, new File(dataDir, "files/" + path.substring("/files/".length())));
                return;
            }
            Map<String, String> fields = parseForm(exchange.getRequestBody());
            log(path.substring(1) + " " + fields);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            switch (path) {
                case "/regist":
                    String key = fields.getOrDefault("appKey", "");
                    if (key.length() != 32) {
                        reply(exchange, 200, "{\"result\":1}");
                    } else {
                        reply(exchange, 200, "{\"result\":0,\"uid\":" + nextUid.incrementAndGet()
                                + ",\"interval\":" + INTERVAL_MS + ",\"dailyCount\":" + DAILY_COUNT
                                + ",\"screenWidth\":" + fields.get("width")
                                + ",\"screenHeight\":" + fields.get("height") + "}");
                    }
                    break;
                case "/ad":
                    List<String> ads = loadAds(base);
                    if (ads.isEmpty()) {
                        reply(exchange, 204, null);
                    } else {
                        reply(exchange, 200, ads.get(Math.floorMod(nextAd.getAndIncrement(), ads.size())));
                    }
                    break;
                case "/recommend":
                    reply(exchange, 200, "[" + String.join(",", loadAds(base)) + "]");
                    break;
                case "/report":
                    reply(exchange, 200, "{\"result\":0}");
                    break;
                default:
                    reply(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            log("error " + e);
            reply(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    /** The folder's ads, in file name order, with their /files/ URLs under this server's address. */
    List<String> loadAds(String base) throws IOException {
        File[] files = new File(dataDir, "ads").listFiles((dir, name) -> name.endsWith(".json"));
        List<String> ads = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                ads.add(json.replaceAll("([\",])/files/", "$1" + base + "/files/"));
            }
        }
        return ads;
    }

    void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            log("GET " + file.getName() + " not found");
            reply(exchange, 404, null);
            return;
        }
        long size = file.length();
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            start = Long.parseLong(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(parts[1].trim()));
            }
            if (start >= size || start > end) {
                log("GET " + file.getName() + " range " + range + " not satisfiable");
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                reply(exchange, 416, null);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        log("GET " + file.getName() + " " + (range == null ? "whole" : range) + " -> " + status);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(status, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            for (long left = end - start + 1; left > 0;) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                out.flush();
                left -= n;
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away, as a paused download does
        }
    }

    static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
