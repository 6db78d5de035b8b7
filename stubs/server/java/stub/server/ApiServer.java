// Stand-in for the app's server (the API that NetworkManager posts to), written for this project.
// It is NOT the real server: a small com.sun.net.httpserver server that answers the API methods
// from stubs/server/catalog.json and keeps accounts, devices and orders in memory only.
// The README gives the command that starts it.
package stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static final Path STRINGS = Path.of("src/main/res/values/strings.xml");
    static final Path CATALOG = Path.of("stubs/server/catalog.json");
    static final String DEFAULT_URL = "http://localhost:8080/api/";

    private final String url;     // the app's setting, e.g. http://localhost:8080/api/
    private final String origin;  // e.g. http://localhost:8080
    private final String apiPath; // e.g. /api/
    private final HttpServer server;
    private final ExecutorService pool;

    private final JSONObject data = new JSONObject(); // groups, products, actions, restaurants
    private final Map<String, JSONObject> products = new HashMap<>();
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>(); // id -> account with "orders"
    private final List<Map<String, String>> devices = new ArrayList<>();
    private long nextAccountId = 1, nextOrderId = 1;

    public static void main(String[] args) throws Exception {
        ApiServer s = start();
        System.out.println("Server stand-in listening on " + s.url);
        Thread.currentThread().join();
    }

    /** Starts on the port of the app's server_url setting, with fresh state from catalog.json. */
    public static ApiServer start() throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        return new ApiServer(serverUrl());
    }

    /** Frees the port at once. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The register-device calls so far, each with accountId, udid, token. */
    public synchronized List<Map<String, String>> devices() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> d : devices) copy.add(new LinkedHashMap<>(d));
        return copy;
    }

    static String serverUrl() throws IOException {
        if (!Files.exists(STRINGS)) return DEFAULT_URL;
        Matcher m = Pattern.compile("<string\\s+name=\"server_url\"[^>]*>\\s*\"?([^<\"]*?)\"?\\s*</string>")
                .matcher(Files.readString(STRINGS, UTF_8));
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : DEFAULT_URL;
    }

    private ApiServer(String url) throws IOException {
        URI u = URI.create(url);
        int port = u.getPort() != -1 ? u.getPort() : "https".equals(u.getScheme()) ? 443 : 80;
        String path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
        this.apiPath = path.endsWith("/") ? path : path + "/";
        this.origin = u.getScheme() + "://" + u.getRawAuthority();
        this.url = origin + apiPath;
        load(Files.readString(CATALOG, UTF_8));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- catalog ----

    /** The keys of each list of get-data; the image ones become full URLs on this server. */
    static final Map<String, String> LISTS = Map.of(
            "groups", "id parent name name_uz name_en image",
            "products", "id parent name name_uz name_en description description_uz description_en type image",
            "actions", "id title_ru text_ru image_ru title_uz text_uz image_uz title_en text_en image_en",
            "restaurants", "id cover name description name_uz description_uz name_en description_en phone map_url tour");
    static final String ORDER_KEYS = "id system street home apartment entrance floor is_self_service payment_type"
            + " is_paid total date commentary status cancel_reason url";
    static final String ITEM_KEYS = "order_id item_id item_name price amount total";

    private void load(String json) throws IOException {
        try {
            JSONObject c = new JSONObject(json);
            for (String list : LISTS.keySet()) {
                JSONArray all = c.getJSONArray(list);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject o = all.getJSONObject(i);
                    for (String k : LISTS.get(list).split(" ")) { // every text key present, "" when empty
                        String v = o.optString(k, "");
                        if ((k.startsWith("image") || k.equals("cover")) && !v.isEmpty() && !v.startsWith("http"))
                            v = origin + (v.startsWith("/") ? "" : "/images/") + v;
                        o.put(k, v);
                    }
                    if (list.equals("products")) products.put(o.getString("id"), o);
                }
                data.put(list, all);
            }
            JSONArray acc = c.getJSONArray("accounts");
            for (int i = 0; i < acc.length(); i++) {
                JSONObject a = acc.getJSONObject(i), account = strings(a, "id name birthday phone balance");
                JSONArray orders = new JSONArray(), past = a.optJSONArray("orders");
                for (int j = 0; past != null && j < past.length(); j++) {
                    JSONObject o = strings(past.getJSONObject(j), ORDER_KEYS);
                    JSONArray items = new JSONArray(), in = past.getJSONObject(j).optJSONArray("items");
                    for (int k = 0; in != null && k < in.length(); k++)
                        items.put(strings(in.getJSONObject(k), ITEM_KEYS).put("order_id", o.getString("id")));
                    orders.put(o.put("items", items));
                    nextOrderId = Math.max(nextOrderId, number(o.getString("id")) + 1);
                }
                accounts.put(account.getString("id"), account.put("orders", orders));
                nextAccountId = Math.max(nextAccountId, number(account.getString("id")) + 1);
            }
        } catch (JSONException e) {
            throw new IOException("Bad catalog " + CATALOG + ": " + e.getMessage(), e);
        }
    }

    /** A copy holding the given keys as strings, "" for missing ones. */
    private static JSONObject strings(JSONObject src, String keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys.split(" ")) o.put(k, src.optString(k, ""));
        return o;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", placeholder(path.substring(8)));
            } else if (path.startsWith("/pay/")) {
                String page = "<html><body><p>Payment page of the server stand-in for order "
                        + path.substring(5).replaceAll("[^\\w-]", "") + ". No payment is taken.</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
            } else if (path.startsWith(apiPath)) {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
                String method = path.substring(apiPath.length()).replaceAll("/+$", "");
                String answer;
                synchronized (this) { // written out under the lock, as the arrays are shared
                    try {
                        answer = call(method, p).toString();
                    } catch (Exception e) {
                        answer = error("The server stand-in failed: " + e).toString();
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain one-colour PNG, the colour chosen from the name. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- API methods ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("state", "OK");
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("state", "ERROR").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").trim();
    }

    private static String digits(String phone) {
        return phone.replaceAll("\\D", "");
    }

    private JSONObject byPhone(String phone) throws JSONException {
        for (JSONObject a : accounts.values())
            if (!digits(phone).isEmpty() && digits(a.getString("phone")).equals(digits(phone))) return a;
        return null;
    }

    synchronized JSONObject call(String method, Map<String, String> p) throws Exception {
        JSONObject account = accounts.get(arg(p, "accountId"));
        switch (method) {
            case "get-data":
                return ok().put("groups", data.get("groups")).put("products", data.get("products"))
                        .put("actions", data.get("actions")).put("restaurants", data.get("restaurants"));
            case "register-device": {
                Map<String, String> d = new LinkedHashMap<>();
                for (String k : new String[]{"accountId", "udid", "token"}) d.put(k, arg(p, k));
                devices.add(d);
                return ok();
            }
            case "get-bar-code":
                if (account == null) return error("Unknown account");
                return ok().put("image", barcode(account.getString("phone")));
            case "get-balance":
                if (account == null) return error("Unknown account");
                return ok().put("balance", account.getString("balance"));
            case "get-orders":
                if (account == null) return error("Unknown account");
                return ok().put("orders", account.getJSONArray("orders"));
            case "register":
                return register(arg(p, "name"), arg(p, "birthday"), arg(p, "phone"));
            case "auth": {
                if (arg(p, "phone").isEmpty()) return error("Please enter a phone number");
                JSONObject a = byPhone(arg(p, "phone"));
                if (a == null) return error("No account with this phone number");
                return ok().put("accountId", a.getString("id")).put("name", a.getString("name"))
                        .put("birthday", a.getString("birthday")).put("phone", a.getString("phone"));
            }
            case "send-order":
                if (account == null) return error("Unknown account");
                return sendOrder(account, p);
            default:
                return error("Unknown method: " + method);
        }
    }

    private JSONObject register(String name, String birthday, String phone) throws JSONException {
        if (name.isEmpty() || birthday.isEmpty() || phone.isEmpty())
            return error("Please fill in name, birthday and phone");
        if (digits(phone).isEmpty()) return error("Please enter a valid phone number");
        try {
            LocalDate.parse(birthday);
        } catch (Exception e) {
            return error("Birthday must be a date as yyyy-MM-dd");
        }
        if (byPhone(phone) != null) return error("An account with this phone number already exists");
        String id = String.valueOf(nextAccountId++);
        accounts.put(id, new JSONObject().put("id", id).put("name", name).put("birthday", birthday)
                .put("phone", phone).put("balance", "0").put("orders", new JSONArray()));
        return ok().put("accountId", id);
    }

    private JSONObject sendOrder(JSONObject account, Map<String, String> p) throws JSONException {
        if (arg(p, "items").isEmpty()) return error("The cart is empty");
        JSONArray cart;
        try {
            cart = new JSONArray(arg(p, "items"));
        } catch (JSONException e) {
            return error("The list of items is not valid");
        }
        if (cart.length() == 0) return error("The cart is empty");
        String id = String.valueOf(nextOrderId);
        JSONArray items = new JSONArray();
        long total = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject row = cart.optJSONObject(i);
            if (row == null) return error("The list of items is not valid");
            JSONObject product = products.get(row.optString("id", ""));
            if (product == null) return error("Unknown product: " + row.optString("id", ""));
            double amount; // a whole number of portions, sent as a number or a string
            try {
                amount = Double.parseDouble(row.optString("amount", "").trim());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!(amount >= 1 && amount <= 10000 && amount == Math.rint(amount)))
                return error("Invalid amount for " + product.getString("id"));
            long price = Math.round(product.getDouble("price")), sum = price * (long) amount;
            total += sum;
            items.put(new JSONObject().put("order_id", id).put("item_id", product.getString("id"))
                    .put("item_name", product.getString("name")).put("price", String.valueOf(price))
                    .put("amount", String.valueOf((long) amount)).put("total", String.valueOf(sum)));
        }
        nextOrderId++;
        String payment = arg(p, "payment_type");
        String url = payment.equals("PAYME") || payment.equals("CLICK") ? origin + "/pay/" + id : "";
        String self = arg(p, "is_self_service");
        JSONObject o = strings(new JSONObject(p), ORDER_KEYS).put("id", id).put("system", "app")
                .put("is_self_service", self.equals("1") || self.equalsIgnoreCase("true") ? "1" : "0")
                .put("is_paid", "0").put("total", String.valueOf(total))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("commentary", arg(p, "comment")).put("status", "1").put("cancel_reason", "")
                .put("url", url).put("items", items);
        account.getJSONArray("orders").put(o);
        return ok().put("id", id).put("url", url);
    }

    /** Base64 (no line breaks) of a CODE_128 PNG barcode of the text. */
    static String barcode(String text) throws IOException {
        try {
            BufferedImage img = MatrixToImageWriter.toBufferedImage(new MultiFormatWriter()
                    .encode(text, BarcodeFormat.CODE_128, 400, 120, Map.of(EncodeHintType.MARGIN, 10)));
            return Base64.getEncoder().encodeToString(png(img));
        } catch (WriterException e) {
            throw new IOException("Cannot draw a barcode of " + text, e);
        }
    }
}
