// Stand-in for the shop's server: a small working replacement on 127.0.0.1 that serves the JSON calls the app makes, from a small data file, with its state in memory.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ShopServer {
    static class Data {
        List<Shop> shops;
    }

    static class Shop {
        String shop_id, name, proximity_uuid, major_uuid, minor_uuid, proximity_uuid2, major_uuid2, minor_uuid2;
        String near_msg, middle_msg;
        int stamp_flag;
        Integer near_interval, far_interval;
        List<String> stamp_keys = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Campaign> campaigns = new ArrayList<>();
    }

    static class Coupon {
        String coupon_id, key;
    }

    static class Campaign {
        String campaign_id, title, content, image, start_date, end_date;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Map<String, Shop> shops = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>(); // shop -> user -> device
    private final List<Map<String, String>> downloads = new ArrayList<>();
    private final Map<String, Integer> stamps = new HashMap<>(); // shop|user -> count
    private final Set<String> usedCoupons = new HashSet<>(); // shop|coupon|user
    private final Set<String> shown = new HashSet<>(); // shop|campaign|user
    private final HttpServer http;
    private final Path uploadDir;
    private final Path dataDir; // the data file's folder; its img/ holds the images the data names
    private int photoCount;

    private ShopServer(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            for (Shop shop : GSON.fromJson(reader, Data.class).shops) {
                shops.put(shop.shop_id, shop);
            }
        }
        dataDir = dataFile.getAbsoluteFile().getParentFile().toPath();
        uploadDir = Files.createTempDirectory("shopserver");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
    }

    public static ShopServer start(File dataFile) {
        try {
            ShopServer server = new ShopServer(dataFile);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try (Stream<Path> files = Files.walk(uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // the temp dir is left behind
        }
    }

    public synchronized Map<String, String> lastRequest(String path) {
        Map<String, String> params = lastRequests.get(path);
        return params == null ? null : new HashMap<>(params);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                file = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
                p.put("file_size", String.valueOf(file == null ? 0 : file.length));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            lastRequests.put(path, p);
            Shop shop = shops.get(p.getOrDefault("shop_id", ""));
            String user = p.getOrDefault("user", "");
            switch (path) {
                case "/api/user_info":
                    if (shop == null) {
                        json(ex, 200, fail(unknown(p)));
                    } else {
                        devices.computeIfAbsent(shop.shop_id, k -> new HashMap<>()).put(user, p.getOrDefault("device_id", ""));
                        json(ex, 200, map("result", 1, "stamp_flag", shop.stamp_flag));
                    }
                    break;
                case "/api/app_download":
                    downloads.add(p);
                    json(ex, 200, map("result", 1));
                    break;
                case "/api/shop":
                    json(ex, 200, map("shop", shopList()));
                    break;
                case "/api/get_stamp":
                    json(ex, 200, stamp(shop, user, p));
                    break;
                case "/api/coupon_check":
                    json(ex, 200, coupon(shop, user, p));
                    break;
                case "/api/upload_image":
                    if (file == null) {
                        json(ex, 200, fail("No image was sent."));
                    } else {
                        String key = "photo" + (++photoCount);
                        Files.write(uploadDir.resolve(key + ".jpg"), file);
                        json(ex, 200, map("result", 1, "photo_key", key));
                    }
                    break;
                case "/api/campaign":
                    if (shop == null) {
                        json(ex, 200, fail(unknown(p)));
                    } else {
                        json(ex, 200, map("shop", map("shop_id", shop.shop_id, "name", shop.name),
                                "campaign", campaignList(shop, user)));
                    }
                    break;
                case "/app/campaign":
                    if (shop == null) {
                        json(ex, 404, fail(unknown(p)));
                    } else {
                        campaignPage(ex, shop, user);
                    }
                    break;
                case "/api/badge":
                    json(ex, 200, map("badget", badge(shop, user)));
                    break;
                default:
                    Path image = dataDir.resolve(path.substring(1));
                    if (path.startsWith("/img/") && Files.isRegularFile(image)) {
                        send(ex, 200, "image/png", Files.readAllBytes(image));
                    } else {
                        json(ex, 404, fail("Not found: " + path));
                    }
            }
        } catch (Exception e) {
            json(ex, 500, fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private List<Map<String, Object>> shopList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Shop s : shops.values()) {
            list.add(map("shop_id", s.shop_id, "proximity_uuid", s.proximity_uuid, "major_uuid", s.major_uuid,
                    "minor_uuid", s.minor_uuid, "proximity_uuid2", s.proximity_uuid2, "major_uuid2", s.major_uuid2,
                    "minor_uuid2", s.minor_uuid2, "near_msg", s.near_msg, "middle_msg", s.middle_msg,
                    "near_interval", s.near_interval, "far_interval", s.far_interval));
        }
        return list;
    }

    private Map<String, Object> stamp(Shop shop, String user, Map<String, String> p) {
        if (shop == null) {
            return fail(unknown(p));
        }
        // No "key" field at all: a stamp from the shop's near beacon.
        if (p.containsKey("key") && !shop.stamp_keys.contains(p.get("key"))) {
            return fail("This QR code is not a stamp of " + shop.name + ".");
        }
        int count = stamps.merge(shop.shop_id + "|" + user, 1, Integer::sum);
        return map("result", 1, "message", "Stamp added. You now have " + count + " stamp(s) at " + shop.name + ".");
    }

    private Map<String, Object> coupon(Shop shop, String user, Map<String, String> p) {
        if (shop == null) {
            return fail(unknown(p));
        }
        String id = p.getOrDefault("coupon_id", "");
        for (Coupon c : shop.coupons) {
            if (c.coupon_id.equals(id)) {
                if (!c.key.equals(p.get("key"))) {
                    return fail("Wrong key for coupon " + id + ".");
                }
                if (!usedCoupons.add(shop.shop_id + "|" + id + "|" + user)) {
                    return fail("Coupon " + id + " has already been used.");
                }
                return map("result", 1);
            }
        }
        return fail("Coupon " + id + " is unknown at " + shop.name + ".");
    }

    private List<Map<String, Object>> campaignList(Shop shop, String user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Campaign c : shop.campaigns) {
            shown.add(shop.shop_id + "|" + c.campaign_id + "|" + user);
            String image = c.image == null || c.image.isEmpty() ? "" : url() + c.image;
            list.add(map("campaign_id", c.campaign_id, "title", c.title, "content", c.content,
                    "image_url", image, "start_date", c.start_date, "end_date", c.end_date));
        }
        return list;
    }

    private void campaignPage(HttpExchange ex, Shop shop, String user) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(shop.name)).append("</title></head><body><h1>").append(esc(shop.name)).append("</h1><ul>");
        for (Campaign c : shop.campaigns) {
            shown.add(shop.shop_id + "|" + c.campaign_id + "|" + user);
            html.append("<li>").append(esc(c.title)).append("</li>");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    private int badge(Shop shop, String user) {
        int count = 0;
        if (shop != null) {
            for (Campaign c : shop.campaigns) {
                if (!shown.contains(shop.shop_id + "|" + c.campaign_id + "|" + user)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Text fields go into p; returns the bytes of the file part, or null when none was sent. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        boundary = boundary.split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the round trip.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher m = NAME.matcher(headers);
            String name = m.find() ? m.group(1) : "";
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name.equals("image") || headers.contains("filename=")) {
                file = bytes;
            } else {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String unknown(Map<String, String> p) {
        return "Shop " + p.getOrDefault("shop_id", "") + " is unknown.";
    }

    private static Map<String, Object> fail(String message) {
        return map("result", 0, "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void json(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
