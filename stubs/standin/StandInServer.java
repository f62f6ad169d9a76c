package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Server stand-in for the store API, the ID service and the form API, run in the same JVM as the
 * app. Every http and https URL the app opens is forwarded here (see Forwarding). Store calls are
 * routed by the "m" parameter, the ID service and the form API by the path's end. Answers are
 * computed from the data file (stubs/standin/catalog.json) and the requests; bought apps,
 * purchases, reviews and messages stay in memory for the run. The ID service is a plain sign-in
 * stand-in that reads no field names. The licence check always refuses, and billing answers
 * unpaid: only a test's own call (givePoints, givePurchase) gives an account points or a purchase.
 */
public final class StandInServer {
    public static final String DATA_FILE = "stubs/standin/catalog.json";
    private static final int PAGE_SIZE = 5;
    private static StandInServer running;

    /** An account of the ID service, known by its mail address. */
    public static final class Account {
        public final String mail;
        public final long userId;
        public int points;
        public String portalToken;
        public String token;
        public final List<Long> bought = new ArrayList<>();
        final List<JsonObject> purchases = new ArrayList<>();

        Account(String mail, long userId) {
            this.mail = mail;
            this.userId = userId;
        }
    }

    private final HttpServer server;
    private final JsonObject catalog;
    private final JsonArray comments;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Every message the app sent (contact, report, gcm, form), in order, with its parameters. */
    public final List<Map<String, String>> messages = new ArrayList<>();

    private StandInServer(String dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile)) {
            catalog = new JsonParser().parse(reader).getAsJsonObject();
        }
        comments = catalog.getAsJsonArray("comments");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("standin.port", String.valueOf(server.getAddress().getPort()));
        Forwarding.install();
    }

    /** Starts a fresh stand-in on the default data file, stopping the one running before. */
    public static StandInServer start() {
        return start(DATA_FILE);
    }

    public static synchronized StandInServer start(String dataFile) {
        if (running != null) {
            running.server.stop(0);
        }
        try {
            running = new StandInServer(dataFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return running;
    }

    /** Test use only: gives an account points. */
    public synchronized void givePoints(String mail, int points) {
        account(mail).points += points;
    }

    /** Test use only: gives an account an in-app purchase; returns its purchase token. */
    public synchronized String givePurchase(String mail, String packageName, String productId) {
        JsonObject purchase = newPurchase(packageName, productId, "");
        account(mail).purchases.add(purchase);
        return purchase.get("purchaseToken").getAsString();
    }

    public synchronized Account account(String mail) {
        return accounts.computeIfAbsent(mail, m -> new Account(m, 100001 + accounts.size()));
    }

    public synchronized List<Long> bought(String mail) {
        return new ArrayList<>(account(mail).bought);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new HashMap<>();
        parseForm(query, params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean json = contentType != null && contentType.contains("json");
        if (!json) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        try {
            synchronized (this) {
                if (params.containsKey("m")) {
                    reply(exchange, 200, "application/json", store(params.get("m"), params).toString());
                } else if (path.endsWith("login.json") || path.endsWith("register.json")
                        || path.endsWith("requestRegistration.json")) {
                    reply(exchange, 200, "application/json", idService(path, params).toString());
                } else if (params.containsKey("switch_language")) {
                    reply(exchange, 200, "text/html", paymentPage());
                } else if (path.contains("/api/textForm/post")) {
                    reply(exchange, 200, "application/json", form(new String(body, StandardCharsets.UTF_8)).toString());
                } else if (path.endsWith(".png")) {
                    reply(exchange, 200, "image/png", png(path));
                } else {
                    reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- store API ----

    private JsonObject store(String method, Map<String, String> p) {
        Account user = user(p);
        switch (method) {
            case "apps":
                return appsPage(p, app -> (!p.containsKey("cat") || num(p, "cat") == app.get("category").getAsLong())
                        && (!p.containsKey("publisher") || num(p, "publisher") == app.get("fc2_id").getAsLong())
                        && (!p.containsKey("q") || app.get("app_name").getAsString().toLowerCase(Locale.ROOT)
                                .contains(p.get("q").toLowerCase(Locale.ROOT)))
                        && !("1".equals(p.get("ratings")) && app.get("is_adult").getAsInt() == 1), user);
            case "myapps":
                if (user == null) {
                    return result(6001, "Sign in first.");
                }
                return appsPage(p, app -> user.bought.contains(app.get("app_id").getAsLong()), user);
            case "app": {
                JsonObject app = find(catalog.getAsJsonArray("apps"), p.containsKey("app_id") ? "app_id" : "package_name",
                        p.containsKey("app_id") ? p.get("app_id") : p.get("package_name"));
                return app == null ? result(4001, "No such app.") : forUser(app, user);
            }
            case "official_apps": {
                JsonObject answer = new JsonObject();
                answer.add("official_apps", filter(catalog.getAsJsonArray("official_apps"),
                        app -> !p.containsKey("package_name") || p.get("package_name").equals(app.get("package_name").getAsString())));
                return answer;
            }
            case "categories": {
                JsonObject answer = new JsonObject();
                answer.add("category", catalog.getAsJsonArray("categories"));
                return answer;
            }
            case "info":
                return page("info", catalog.getAsJsonArray("info"), p, p.containsKey("count") ? (int) num(p, "count") : 10);
            case "comments_pager": {
                JsonArray list = filter(comments, c -> c.get("app_id").getAsLong() == num(p, "app_id"));
                sortDescending(list, "created_at");
                return page("comments", list, p, PAGE_SIZE);
            }
            case "put_comment":
                return putComment(user, p);
            case "order":
                return order(user, p);
            case "account": {
                if (user == null) {
                    return result(6001, "Sign in first.");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("nickname", user.mail.substring(0, user.mail.indexOf('@')));
                answer.addProperty("point", user.points);
                return answer;
            }
            case "contact":
            case "report":
            case "gcm":
                Map<String, String> message = new HashMap<>(p);
                messages.add(message);
                return result(0, "OK");
            case "verification": {
                // A licence server: it always refuses (code 1, not licensed).
                JsonObject answer = new JsonObject();
                answer.addProperty("signedData", "1|" + p.get("nonce") + "|" + p.get("package_name") + "|"
                        + p.get("version_code") + "|" + (user == null ? "" : user.userId) + "|" + System.currentTimeMillis());
                answer.addProperty("signature", "");
                return answer;
            }
            default:
                return billing(method, user, p);
        }
    }

    private Account user(Map<String, String> p) {
        for (Account account : accounts.values()) {
            if (account.portalToken != null && account.portalToken.equals(p.get("t"))
                    && String.valueOf(account.userId).equals(p.get("fc2_id"))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject appsPage(Map<String, String> p, Predicate<JsonObject> filter, Account user) {
        JsonArray list = new JsonArray();
        for (JsonElement app : filter(catalog.getAsJsonArray("apps"), filter)) {
            list.add(forUser(app.getAsJsonObject(), user));
        }
        if ("newArrival".equals(p.get("sort"))) {
            sortDescending(list, "created_at");
        } else if ("mostDownload".equals(p.get("sort"))) {
            sortDescending(list, "sum");
        }
        return page("apps", list, p, p.containsKey("count") ? (int) num(p, "count") : PAGE_SIZE);
    }

    /** A copy of the app with this user's purchase, review and (once bought) download path. */
    private JsonObject forUser(JsonObject app, Account user) {
        JsonObject copy = app.deepCopy();
        copy.remove("skus");
        long id = app.get("app_id").getAsLong();
        boolean bought = user != null && user.bought.contains(id);
        copy.addProperty("purchase", bought);
        copy.addProperty("review_already", user != null && find(filter(comments,
                c -> c.get("app_id").getAsLong() == id), "fc2_id", String.valueOf(user.userId)) != null);
        if (!bought) {
            copy.remove("download_path");
        }
        return copy;
    }

    private JsonObject putComment(Account user, Map<String, String> p) {
        if (user == null) {
            return result(6001, "Sign in first.");
        }
        JsonObject app = find(catalog.getAsJsonArray("apps"), "app_id", p.get("app_id"));
        if (forUser(app, user).get("review_already").getAsBoolean()) {
            return result(4002, "Already reviewed.");
        }
        String text = p.get("app_comment");
        if (text == null || text.trim().isEmpty()) {
            return result(4001, "Empty review.");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("review_id", 1000 + comments.size());
        comment.addProperty("app_id", app.get("app_id").getAsLong());
        comment.addProperty("fc2_id", String.valueOf(user.userId));
        comment.addProperty("nick_name", user.mail.substring(0, user.mail.indexOf('@')));
        comment.addProperty("rate", Math.round(Float.parseFloat(p.get("app_rate"))));
        comment.addProperty("comment", text);
        comment.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(new Date()));
        comment.addProperty("is_owner", 0);
        comments.add(comment);
        return result(0, "OK");
    }

    private JsonObject order(Account user, Map<String, String> p) {
        if (user == null) {
            return result(6001, "Sign in first.");
        }
        JsonObject app = find(catalog.getAsJsonArray("apps"), "app_id", p.get("app_id"));
        if (app == null) {
            return result(4001, "No such app.");
        }
        long id = app.get("app_id").getAsLong();
        int price = app.get("app_price").getAsInt();
        if (!user.bought.contains(id)) {
            if (user.points < price) {
                return result(8003, "Not enough points.");
            }
            user.points -= price;
            user.bought.add(id);
        }
        return result(0, "OK");
    }

    // ---- billing (answers unpaid unless a test gave points or purchases) ----

    private JsonObject billing(String method, Account user, Map<String, String> p) {
        JsonObject app = find(catalog.getAsJsonArray("apps"), "package_name", p.get("packageName"));
        JsonArray skus = app == null || !app.has("skus") ? new JsonArray() : app.getAsJsonArray("skus");
        JsonObject answer = new JsonObject();
        switch (method) {
            case "getSkuDetails":
                answer = billingResult(app == null ? 4001 : 0);
                JsonArray details = new JsonArray();
                for (JsonElement sku : filter(skus, item -> !p.containsKey("productId")
                        || p.get("productId").equals(item.get("productId").getAsString()))) {
                    JsonObject copy = sku.getAsJsonObject().deepCopy();
                    copy.remove("points");
                    details.add(copy);
                }
                answer.add("skuArray", details);
                return answer;
            case "purchase": {
                if (user == null) {
                    return billingResult(6001);
                }
                JsonObject sku = find(skus, "productId", p.get("productId"));
                if (sku == null) {
                    return billingResult(8001);
                }
                for (JsonObject owned : user.purchases) {
                    if (owned.get("productId").getAsString().equals(p.get("productId"))
                            && owned.get("packageName").getAsString().equals(p.get("packageName"))) {
                        return billingResult(5002);
                    }
                }
                int price = sku.get("points").getAsInt();
                if (user.points < price) {
                    return billingResult(8003);
                }
                user.points -= price;
                JsonObject purchase = newPurchase(p.get("packageName"), p.get("productId"), p.get("developerPayload"));
                user.purchases.add(purchase);
                answer = billingResult(0);
                answer.add("purchase", purchase);
                answer.addProperty("signature", "");
                return answer;
            }
            case "getPurchases": {
                if (user == null) {
                    return billingResult(6001);
                }
                answer = billingResult(0);
                JsonArray items = new JsonArray();
                JsonArray purchases = new JsonArray();
                JsonArray signatures = new JsonArray();
                for (JsonObject owned : user.purchases) {
                    if (owned.get("packageName").getAsString().equals(p.get("packageName"))) {
                        items.add(find(skus, "productId", owned.get("productId").getAsString()));
                        purchases.add(owned);
                        signatures.add("");
                    }
                }
                answer.add("skuArray", items);
                answer.add("purchaseArray", purchases);
                answer.add("signatureArray", signatures);
                return answer;
            }
            case "consumePurchase":
                if (user != null && user.purchases.removeIf(owned ->
                        owned.get("purchaseToken").getAsString().equals(p.get("purchaseToken")))) {
                    return billingResult(0);
                }
                return billingResult(5001);
            default:
                return result(4001, "Unknown method.");
        }
    }

    private static JsonObject newPurchase(String packageName, String productId, String payload) {
        JsonObject purchase = new JsonObject();
        String token = UUID.randomUUID().toString();
        purchase.addProperty("orderId", "order-" + token.substring(0, 8));
        purchase.addProperty("packageName", packageName);
        purchase.addProperty("productId", productId);
        purchase.addProperty("purchaseTime", System.currentTimeMillis());
        purchase.addProperty("purchaseState", 0);
        purchase.addProperty("developerPayload", payload);
        purchase.addProperty("purchaseToken", token);
        return purchase;
    }

    private static JsonObject billingResult(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("result", code == 0 ? "OK" : "Error " + code);
        return answer;
    }

    // ---- ID service (a sign-in stand-in: it reads no field names, only the values) ----

    private JsonObject idService(String path, Map<String, String> p) {
        // Any parameter value containing "@" is taken as the mail address, the last one in map
        // order if there are several; no password or other field is checked, so every such login
        // or register request succeeds and gets fresh tokens.
        String mail = null;
        for (String value : p.values()) {
            if (value.contains("@")) {
                mail = value;
            }
        }
        JsonObject answer = new JsonObject();
        if (mail == null) {
            JsonArray errors = new JsonArray();
            JsonObject error = new JsonObject();
            error.addProperty("code", 10104);
            error.addProperty("message", "A mail address is required.");
            errors.add(error);
            answer.add("errors", errors);
            return answer;
        }
        answer.addProperty("code", 0);
        if (path.endsWith("requestRegistration.json")) {
            account(mail);
            answer.addProperty("message", "Activation mail sent.");
            return answer;
        }
        Account account = account(mail);
        account.portalToken = UUID.randomUUID().toString();
        account.token = UUID.randomUUID().toString();
        answer.addProperty("message", "OK");
        answer.addProperty("token", account.token);
        answer.addProperty("portal_token", account.portalToken);
        answer.addProperty("userid", account.userId);
        return answer;
    }

    /**
     * A fixed page that reads no input and records no payment, so following its link adds no
     * points; only givePoints does.
     */
    private static String paymentPage() {
        return "<html><body><h1>Buy points</h1>"
                + "<a href=\"https://secure.id.shop.example/api/quickCharge.php?mode=success\">Pay</a></body></html>";
    }

    // ---- form API ----

    private JsonObject form(String body) {
        JsonObject request = new JsonParser().parse(body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (!request.has("text") || request.get("text").getAsString().trim().isEmpty()) {
            answer.addProperty("code", "1");
            answer.addProperty("message", "The message has no text.");
            return answer;
        }
        Map<String, String> message = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            message.put(entry.getKey(), entry.getValue().getAsString());
        }
        messages.add(message);
        answer.addProperty("code", "0");
        answer.addProperty("message", "OK");
        return answer;
    }

    // ---- helpers ----

    private static long num(Map<String, String> p, String key) {
        return Long.parseLong(p.get(key));
    }

    private static JsonObject result(int code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("result", text);
        return answer;
    }

    private static JsonArray filter(JsonArray list, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement item : list) {
            if (keep.test(item.getAsJsonObject())) {
                out.add(item);
            }
        }
        return out;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement item : list) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && value != null && value.equals(field.getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static void sortDescending(JsonArray list, String key) {
        List<JsonElement> items = new ArrayList<>();
        list.forEach(items::add);
        items.sort(Comparator.comparing((JsonElement e) -> e.getAsJsonObject().get(key).getAsString(),
                key.equals("sum") ? Comparator.comparingLong(Long::parseLong) : Comparator.naturalOrder()).reversed());
        for (int i = 0; i < items.size(); i++) {
            list.set(i, items.get(i));
        }
    }

    /** One page ("p", from 1) of the list under the given name, with its "pagination" block. */
    private static JsonObject page(String name, JsonArray list, Map<String, String> p, int size) {
        int current = p.containsKey("p") ? (int) num(p, "p") : 1;
        JsonArray items = new JsonArray();
        int start = (current - 1) * size;
        for (int i = start; i < Math.min(list.size(), start + size); i++) {
            items.add(list.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("start", start);
        pagination.addProperty("total_page", (list.size() + size - 1) / size);
        pagination.addProperty("current_page", current);
        JsonObject answer = new JsonObject();
        answer.add(name, items);
        answer.add("pagination", pagination);
        return answer;
    }

    /** A 16x16 PNG in one colour computed from the path, so each image differs. */
    private static byte[] png(String path) throws IOException {
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, path.hashCode() & 0xFFFFFF);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
