// Stand-in for the web image search and suggestion service, which cannot be reached here: serves
// a fixed catalogue of generated solid-colour images on 127.0.0.1.
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SearchServer {

    public static final int DEFAULT_PORT = 8765;
    public static final int PAGE_SIZE = 10;

    /**
     * Name, full width and full height of each image; the image's id is its index here. The
     * colour comes from the index, so every image has its own.
     */
    private static final Object[][] CATALOGUE = {
            {"black cat", 400, 300}, {"white cat sleeping", 300, 400},
            {"orange cat on a sofa", 320, 320}, {"grey cat in the window", 480, 270},
            {"black cat with green eyes", 250, 375}, {"tabby cat playing", 360, 240},
            {"cat and dog friends", 500, 300}, {"siamese cat portrait", 240, 360},
            {"fluffy white cat", 300, 300}, {"cat chasing a butterfly", 420, 280},
            {"two cats on a fence", 400, 250}, {"cat wearing a hat", 280, 420},
            {"sleeping cat in the sun", 450, 300}, {"brown dog running", 400, 300},
            {"dog on the beach", 360, 270}, {"puppy with a ball", 256, 256},
            {"sleeping dog by the fire", 300, 450}, {"red sports car", 480, 320},
            {"blue vintage car", 400, 260}, {"yellow taxi car", 350, 350},
            {"car on a mountain road", 500, 280}, {"snowy mountain lake", 480, 300},
            {"mountain sunrise", 300, 480}, {"green forest path", 270, 400},
            {"sunset over the sea", 512, 288}, {"desert sand dunes", 400, 240},
            {"city skyline at night", 480, 240}, {"tropical beach with palm trees", 360, 480},
            {"autumn forest river", 400, 400}, {"lighthouse on a cliff", 240, 400},
            {"erupting volcano", 320, 400}, {"red apple", 200, 200},
            {"chocolate cake", 300, 225}, {"bowl of strawberries", 280, 280},
            {"pizza slice", 375, 250}, {"hot air balloon", 260, 390},
    };

    private static final Pattern IMAGE_PATH = Pattern.compile("/(image|thumb)/(\\d+)\\.png");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = start(port);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Port 0 binds any free port; read it from getAddress(). The pool's threads are daemons, so a
     * stopped server does not keep the JVM alive.
     */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SearchServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "search-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            Matcher m = IMAGE_PATH.matcher(path);
            if (path.equals("/search")) {
                send(exchange, 200, "text/html; charset=UTF-8", searchPage(exchange, params));
            } else if (path.equals("/complete/search")) {
                send(exchange, 200, "application/json; charset=UTF-8", suggestions(params.get("q")));
            } else if (m.matches() && Integer.parseInt(m.group(2)) < CATALOGUE.length) {
                send(exchange, 200, "image/png", png(Integer.parseInt(m.group(2)), m.group(1).equals("thumb")));
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static byte[] searchPage(HttpExchange exchange, Map<String, String> params) {
        String[] words = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
        int page = Math.max(0, Integer.parseInt(params.getOrDefault("ijn", "0")));
        List<Integer> hits = new ArrayList<>();
        // Matching is plain substring containment of every whitespace-split query word in the
        // catalogue name, kept in catalogue order with no ranking, and a blank query matches
        // nothing.
        for (int i = 0; i < CATALOGUE.length && !words[0].isEmpty(); i++) {
            boolean all = true;
            for (String w : words) {
                all &= name(i).contains(w);
            }
            if (all) {
                hits.add(i);
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        String base = "http://" + host;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Image search</title></head><body>\n");
        // Each page holds at most PAGE_SIZE hits, chosen by ijn (negative values count as 0), so
        // ijn=1 gives hits 10 to 19; every page ends with the same closing paragraph whether or
        // not more hits remain.
        for (int k = page * PAGE_SIZE; k < Math.min(hits.size(), (page + 1) * PAGE_SIZE); k++) {
            int id = hits.get(k);
            html.append("<div class=\"rg_meta notranslate\">{\"ou\":\"").append(base).append("/image/").append(id)
                    .append(".png\",\"tu\":\"").append(base).append("/thumb/").append(id)
                    .append(".png\",\"ow\":").append(CATALOGUE[id][1]).append(",\"oh\":").append(CATALOGUE[id][2])
                    .append(",\"pt\":\"").append(json(name(id))).append("\"}</div>\n");
        }
        html.append("<p>No more results.</p></body></html>\n");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] suggestions(String keyword) {
        keyword = keyword == null ? "" : keyword.trim();
        String lower = keyword.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder("[\"").append(json(keyword)).append("\",[");
        int count = 0;
        for (int i = 0; i < CATALOGUE.length && count < PAGE_SIZE && !lower.isEmpty(); i++) {
            String name = name(i);
            int idx = name.toLowerCase(Locale.ROOT).indexOf(lower);
            if (idx >= 0) {
                // Suggestions are catalogue names containing the typed text, with the first
                // occurrence bolded, so "cat" in "black cat" gives "black <b>cat</b>"; at most ten
                // are returned, each paired with a fixed 0.
                String text = name.substring(0, idx) + "<b>" + name.substring(idx, idx + lower.length())
                        + "</b>" + name.substring(idx + lower.length());
                out.append(count++ > 0 ? "," : "").append("[\"").append(json(text)).append("\",0]");
            }
        }
        return out.append("],{}]").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(int id, boolean thumb) throws IOException {
        int w = (Integer) CATALOGUE[id][1];
        int h = (Integer) CATALOGUE[id][2];
        if (thumb) {
            // A thumbnail is the same solid image at a quarter of each side and at least one
            // pixel, so 400x300 becomes 100x75.
            w = Math.max(1, w / 4);
            h = Math.max(1, h / 4);
        }
        // The hue is the id's fraction of the catalogue size, while saturation and brightness are
        // fixed, so an id always gets the same colour.
        int rgb = Color.HSBtoRGB(id / (float) CATALOGUE.length, 0.7f, 0.9f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static String name(int id) {
        return (String) CATALOGUE[id][0];
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
