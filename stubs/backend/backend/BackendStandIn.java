/*
 * Backend stand-in. Stands in for the app's HTTP backend, which cannot be had: it answers every
 * endpoint of com.tordabex.network.ApiService with JSON shaped like com.tordabex.network.dto.*,
 * computed from in-memory state seeded from stubs/backend/seed.json, and it publishes the events
 * the app's Rabbit handlers listen for ({"eventType": ..., "data": "<json>"}) to the direct
 * exchange "mobile-exchange" with the device id as routing key. The mail with the e-mail
 * confirmation code is written to this server's log (and kept for tests, see lastMail). Google's
 * sign-in credentials cannot be checked here, so a Google sign-in with an e-mail and non-empty
 * credentials signs that e-mail in as the e-mail route does. Google Play receipts cannot be checked
 * either, so they are refused (a Play purchase token
 * is taken only when a test itself marked it paid, see markPaid); the payment link
 * leads to a page of this server that takes no payment and grants nothing.
 *
 * Run: java -cp <test-classes>:<gson>:<amqp-client>:<slf4j> backend.BackendStandIn [port] [rabbitHost]
 * (port 8080 and rabbit host "localhost" by default; "-" as rabbit host runs without RabbitMQ).
 * The seed file is -Dtordabex.backend.seed=<path>, by default stubs/backend/seed.json.
 * Tests: BackendStandIn.start(0, "localhost") ... port() ... stop().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {

    static final String EXCHANGE = "mobile-exchange";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- state ----

    static final class User {
        String id = UUID.randomUUID().toString(), email, promocode, locale = "EN";
        String createdAt = now().toString(), freeTrafficResetDate;
        long downloaded, uploaded;
        double balance, freeTrafficUsage;
        boolean trialUsed, promocodeUsed;
        String referrerId;
        Subscription subscription;
        final List<Device> devices = new ArrayList<>();
        final Set<String> usedPromoCodes = new HashSet<>(), viewedNotifications = new HashSet<>(), viewedInfoScreens = new HashSet<>();
        final Map<String, Boolean> assistantMessages = new LinkedHashMap<>(); // message id -> viewed
        final Map<String, Object> fetchData = new HashMap<>();
    }

    static final class Device {
        String id = UUID.randomUUID().toString(), deviceId, platform, name, pushToken;
        String createdAt = now().toString();
        boolean primary;
    }

    static final class Subscription {
        String id = UUID.randomUUID().toString(), name;
        Instant expiredAt;
    }

    static final class Confirmation {
        String id = UUID.randomUUID().toString(), email, code, state = "WAIT_CONFIRM";
        int attemptsLeft;
    }

    static final class QrAuth {
        String id = UUID.randomUUID().toString(), deviceId, deviceName, platform, approvedBy;
    }

    static final class ApiError extends RuntimeException {
        final int status;
        ApiError(int status, String code) { super(code); this.status = status; }
    }

    private final JsonObject seed, settings;
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Sessions live only in this map and never expire, and users, confirmations and purchases are
     * likewise kept only in memory. A stop() followed by a new start() therefore drops every user
     * and token and begins again from the seed file.
     */
    private final Map<String, String[]> tokens = new HashMap<>(); // token -> {user id, device record id}
    private final Map<String, Confirmation> confirmations = new HashMap<>();
    private final Map<String, Instant> lastConfirmationStart = new HashMap<>(); // X-DEVICE-ID -> time
    private final Map<String, QrAuth> qrAuths = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>(); // e-mail -> last mail text
    private final Map<String, Integer> connectTurns = new HashMap<>();
    private final Map<String, String> paidPurchases = new HashMap<>(); // Play purchase token -> Google SKU, marked by a test
    private final Map<String, Integer> outages = new java.util.concurrent.ConcurrentHashMap<>(); // path -> status it fails with
    private final Map<String, Integer> outageAnswers = new java.util.concurrent.ConcurrentHashMap<>(); // path -> requests an outage failed

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String rabbitHost;
    private Connection rabbitConnection;
    private Channel rabbitChannel;
    private Instant lastRabbitTry;

    // ---- start / stop ----

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String rabbitHost = args.length > 1 ? args[1] : "localhost";
        start(port, "-".equals(rabbitHost) ? null : rabbitHost);
    }

    /** Starts on the port (0 = a free one) with RabbitMQ at rabbitHost (null = without RabbitMQ). */
    public static BackendStandIn start(int port, String rabbitHost) throws IOException {
        Path seedFile = Path.of(System.getProperty("tordabex.backend.seed", "stubs/backend/seed.json"));
        BackendStandIn server = new BackendStandIn(port, rabbitHost, JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject());
        log("listening on http://localhost:" + server.port() + "/ (seed " + seedFile + ", rabbit " + rabbitHost + ")");
        return server;
    }

    private BackendStandIn(int port, String rabbitHost, JsonObject seed) throws IOException {
        this.seed = seed;
        this.settings = seed.getAsJsonObject("settings");
        this.rabbitHost = rabbitHost;
        routes();
        connectRabbit();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try { if (rabbitConnection != null) rabbitConnection.close(); } catch (Exception ignored) { }
        log("stopped");
    }

    /** Makes requests to this path (e.g. "/api/v3/server") fail with the HTTP status, as in an outage of that service; 0 ends it. */
    public void outage(String path, int status) { if (status == 0) outages.remove(path); else outages.put(path, status); }

    /** Test only: how many requests to this path an outage has failed so far. */
    public int outageAnswers(String path) { return outageAnswers.getOrDefault(path, 0); }

    /** The last mail "sent" to this address (the confirmation code mail), or null. */
    public synchronized String lastMail(String email) { return mailbox.get(email.trim().toLowerCase()); }

    /** Test only: a Play purchase the test itself simulated counts as paid for the tariff with this Google SKU, once. */
    public synchronized void markPaid(String purchaseToken, String googleSku) { paidPurchases.put(purchaseToken, googleSku); }

    /** Test only: the push token the device (X-DEVICE-ID) sent last, or null. */
    public synchronized String pushToken(String deviceId) {
        return users.values().stream().flatMap(u -> u.devices.stream()).filter(d -> d.deviceId.equals(deviceId)).map(d -> d.pushToken).filter(t -> t != null).findFirst().orElse(null);
    }

    // ---- routing ----

    private interface Handler { Object handle(Request r); }

    private record Route(String method, Pattern path, Handler handler) { }

    private final List<Route> routes = new ArrayList<>();

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("/$", "")), handler));
    }

    final class Request {
        final HttpExchange exchange;
        final Matcher match;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;

        Request(HttpExchange exchange, Matcher match, String rawBody) {
            this.exchange = exchange;
            this.match = match;
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            JsonElement parsed = rawBody.isBlank() ? null : JsonParser.parseString(rawBody);
            this.body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        String path(int group) { return decode(match.group(group)); }
        String header(String name) { return exchange.getRequestHeaders().getFirst(name); }
        String field(String name) { JsonElement e = body.get(name); return e == null || e.isJsonNull() ? null : e.getAsString(); }
        String language() { return header("X-LOCALIZATION") != null ? header("X-LOCALIZATION") : query.getOrDefault("language", "EN"); }

        /** The caller's user and device from the Authorization token ("Bearer <token>"); 401 without. */
        Object[] session() {
            String auth = header("Authorization");
            String token = auth == null ? "" : auth.replaceFirst("^Bearer\\s+", "").trim();
            String[] ids = tokens.get(token);
            if (ids == null || !users.containsKey(ids[0])) throw new ApiError(401, "UNAUTHORIZED");
            User user = users.get(ids[0]);
            Device device = user.devices.stream().filter(d -> d.id.equals(ids[1])).findFirst().orElseThrow(() -> new ApiError(401, "UNAUTHORIZED"));
            return new Object[] {user, device};
        }

        User user() { return (User) session()[0]; }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        int status = 200;
        Object result = null;
        try {
            String rawBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Route found = null;
            Matcher m = null;
            for (Route route : routes) {
                m = route.path.matcher(path);
                if (route.method.equals(method) && m.matches()) { found = route; break; }
            }
            if (found == null) throw new ApiError(404, "NOT_FOUND");
            if (outages.containsKey(path)) {
                outageAnswers.merge(path, 1, Integer::sum);
                throw new ApiError(outages.get(path), "SERVICE_UNAVAILABLE");
            }
            // Each handler runs under this object's lock, one request at a time, which is what
            // keeps the plain HashMaps above consistent. The outage check just before the lock
            // touches only the concurrent maps.
            synchronized (this) {
                result = found.handler.handle(new Request(exchange, m, rawBody));
            }
        } catch (ApiError e) {
            status = e.status;
            result = Map.of("code", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = e instanceof IllegalArgumentException || e instanceof IllegalStateException || e instanceof com.google.gson.JsonParseException ? 400 : 500;
            result = Map.of("code", status == 400 ? "BAD_REQUEST" : "INTERNAL_ERROR");
        }
        byte[] out;
        String type;
        if (result instanceof Html html) { out = html.text.getBytes(StandardCharsets.UTF_8); type = "text/html; charset=utf-8"; }
        else if (result instanceof String || result instanceof Number || result instanceof Boolean) { out = result.toString().getBytes(StandardCharsets.UTF_8); type = "text/plain; charset=utf-8"; }
        else if (result != null) { out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8); type = "application/json"; }
        else { out = new byte[0]; type = null; }
        log(method + " " + exchange.getRequestURI() + " -> " + status + (status >= 400 ? " " + GSON.toJson(result) : ""));
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private record Html(String text) { }

    // ---- endpoints ----

    private void routes() {
        // e-mail sign-in: start (code "mailed" to the log), submit, register -> token
        on("POST", "/api/v1/auth/email-confirmation/start/", r -> {
            String email = require(r.field("email"), "EMPTY_EMAIL").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "WRONG_EMAIL");
            String deviceId = require(r.header("X-DEVICE-ID"), "EMPTY_DEVICE_ID");
            Instant last = lastConfirmationStart.get(deviceId);
            if (last != null && last.plusSeconds(settings.get("emailResendSeconds").getAsLong()).isAfter(now())) throw new ApiError(403, "RATE_LIMIT");
            lastConfirmationStart.put(deviceId, now());
            Confirmation c = new Confirmation();
            c.email = email;
            // The code is drawn from SecureRandom, but no mail is actually sent. It goes only to
            // the log and to mailbox, where a test reads it back with lastMail.
            c.code = String.format("%04d", RANDOM.nextInt(10_000)); // the app's code field takes 4 digits
            c.attemptsLeft = settings.get("emailCodeAttempts").getAsInt();
            confirmations.put(c.id, c);
            String mail = "Your confirmation code: " + c.code;
            mailbox.put(email.toLowerCase(), mail);
            log("MAIL to " + email + ": " + mail);
            return confirmationJson(c);
        });
        on("POST", "/api/v1/auth/email-confirmation/submit/", r -> {
            Confirmation c = confirmation(r.field("verificationId"));
            if ("CONFIRMED".equals(c.state)) return confirmationJson(c);
            if ("CANCELLED".equals(c.state)) throw new ApiError(400, "NO_RETRIES");
            if (!c.code.equals(r.field("code"))) {
                if (--c.attemptsLeft > 0) throw new ApiError(400, "WRONG_EMAIL_CODE");
                c.state = "CANCELLED";
                throw new ApiError(400, "NO_RETRIES");
            }
            c.state = "CONFIRMED";
            return confirmationJson(c);
        });
        on("POST", "/api/v1/auth/email/", r -> {
            Confirmation c = confirmation(r.field("verificationId"));
            if (!"CONFIRMED".equals(c.state)) throw new ApiError(400, "EMAIL_NOT_CONFIRMED");
            String token = login(userFor(c.email), r.field("deviceId"), r.field("deviceName"), r.header("X-DEVICE"));
            confirmations.remove(c.id);
            return Map.of("token", token);
        });
        on("POST", "/api/v1/auth/google/", r -> {
            String email = require(r.field("email"), "EMPTY_EMAIL").trim();
            require(r.field("credentials"), "EMPTY_CREDENTIALS"); // no Google here to check them with
            return Map.of("token", login(userFor(email), r.field("deviceId"), r.field("deviceName"), r.header("X-DEVICE")));
        });

        // QR sign-in: the logged-out device starts, a logged-in one submits, the first one checks
        on("POST", "/api/v1/auth/qr/start", r -> {
            QrAuth qr = new QrAuth();
            qr.deviceId = require(r.field("deviceId"), "EMPTY_DEVICE_ID");
            qr.deviceName = r.field("deviceName");
            qr.platform = r.header("X-DEVICE");
            qrAuths.put(qr.id, qr);
            return Map.of("id", qr.id);
        });
        on("POST", "/api/v1/user/submit-qr-auth/", r -> {
            User user = r.user();
            qrAuth(r.field("qrAuthId")).approvedBy = user.id;
            return null;
        });
        on("POST", "/api/v1/auth/qr/check", r -> {
            QrAuth qr = qrAuth(r.field("qrAuthId"));
            User user = qr.approvedBy == null ? null : users.get(qr.approvedBy);
            if (user == null) throw new ApiError(409, "QR_AUTH_WAITING");
            String token = login(user, qr.deviceId, qr.deviceName, qr.platform);
            qrAuths.remove(qr.id);
            return Map.of("token", token);
        });

        // user
        on("GET", "/api/v1/user/me/", r -> userJson(r.user()));
        on("DELETE", "/api/v1/user/", r -> {
            Object[] s = r.session();
            User user = (User) s[0];
            users.remove(user.id);
            tokens.values().removeIf(ids -> ids[0].equals(user.id));
            for (Device d : user.devices) if (d != s[1]) publish(d.deviceId, "DEVICE_DETACHED", Map.of("user_id", user.id, "device_id", d.deviceId));
            return null;
        });
        on("PATCH", "/api/v1/user/fetch-data/", r -> {
            User user = r.user();
            for (String key : r.body.keySet()) user.fetchData.put(key, r.body.get(key).toString());
            return true;
        });
        on("POST", "/api/v1/user/token/", r -> {
            Device device = (Device) r.session()[1];
            device.pushToken = require(r.field("token"), "EMPTY_TOKEN");
            return null;
        });
        on("POST", "/api/v1/user/cancel-sub", r -> r.user().subscription != null); // nothing renews here, so there is nothing else to stop

        // devices: list, set primary, detach, clean (the primary device manages the others)
        on("GET", "/api/v1/user/devices", r -> r.user().devices.stream().map(BackendStandIn::deviceJson).toList());
        on("POST", "/api/v1/user/devices/set-primary/([^/]+)", r -> {
            // with no primary device (the primary one left) any device of the user may pick one
            User user = r.user().devices.stream().anyMatch(d -> d.primary) ? primaryOnly(r) : r.user();
            Device target = device(user, r.path(1));
            user.devices.forEach(d -> d.primary = d == target);
            return null;
        });
        on("DELETE", "/api/v1/user/devices/detach/([^/]+)", r -> {
            User user = primaryOnly(r);
            detach(user, device(user, r.path(1)));
            return null;
        });
        on("POST", "/api/v1/user/clean-devices/", r -> {
            User user = primaryOnly(r);
            String keep = require(r.field("nowDeviceId"), "EMPTY_DEVICE_ID");
            for (Device d : new ArrayList<>(user.devices)) if (!d.deviceId.equals(keep)) detach(user, d);
            return null;
        });

        // subscription, trial, promo codes
        on("GET", "/api/v1/subscription/", r -> subscriptionJson(r.user()));
        on("POST", "/api/v1/subscription/activate-trial", r -> {
            User user = r.user();
            if (user.trialUsed) throw new ApiError(400, "TRIAL_ALREADY_USED");
            user.trialUsed = true;
            extend(user, settings.get("trialDays").getAsInt(), "Trial");
            publishToUser(user, "UPDATE_SUBSCRIPTION");
            return subscriptionJson(user);
        });
        on("POST", "/api/v1/user/activate-promocode/", r -> {
            User user = r.user();
            String code = require(r.field("promocode"), "EMPTY_PROMOCODE").trim().toUpperCase();
            for (JsonElement e : seed.getAsJsonArray("promoCodes")) {
                JsonObject promo = e.getAsJsonObject();
                if (!promo.get("code").getAsString().equalsIgnoreCase(code)) continue;
                if (!user.usedPromoCodes.add(code)) throw new ApiError(400, "PROMOCODE_ALREADY_USED");
                user.promocodeUsed = true;
                extend(user, promo.get("days").getAsInt(), "Promo " + code);
                publishToUser(user, "UPDATE_SUBSCRIPTION");
                return null;
            }
            // another user's personal code: both get referral balls
            User owner = users.values().stream().filter(u -> u.promocode.equals(code)).findFirst().orElseThrow(() -> new ApiError(404, "PROMOCODE_NOT_FOUND"));
            if (owner == user) throw new ApiError(400, "OWN_PROMOCODE");
            if (user.referrerId != null) throw new ApiError(400, "PROMOCODE_ALREADY_USED");
            JsonObject referral = settings.getAsJsonObject("referral");
            user.referrerId = owner.id;
            user.promocodeUsed = true;
            user.balance += referral.get("giveBall").getAsInt();
            owner.balance += referral.get("earnBall").getAsInt();
            publishToUser(user, "USER_UPDATE");
            publishToUser(owner, "USER_UPDATE");
            return null;
        });

        // tariffs, bonus tariffs bought by balance, payment link, Google Play receipts
        on("GET", "/api/v1/tariff/", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("tariffs")) {
                JsonObject t = e.getAsJsonObject();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", t.get("id").getAsString());
                m.put("durationType", t.get("durationType").getAsString());
                m.put("name", t.get("name").getAsString());
                m.put("duration", t.get("duration").getAsInt());
                m.put("discount", t.get("discount").isJsonNull() ? null : t.get("discount").getAsInt());
                m.put("localizedName", localized(t.get("localizedName"), r.language()));
                m.put("localizedPrice", localized(t.get("localizedPrice"), r.language()));
                m.put("googleSku", t.get("googleSku").getAsString());
                m.put("newDiscount", t.get("newDiscount").isJsonNull() ? null : t.get("newDiscount").getAsString());
                m.put("inAppPurchase", t.get("inAppPurchase").getAsBoolean());
                list.add(m);
            }
            return list;
        });
        on("GET", "/api/v2/tariff/new-bonus", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("bonusTariffs")) {
                JsonObject t = e.getAsJsonObject();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", t.get("id").getAsString());
                m.put("cost", t.get("cost").getAsInt());
                m.put("localizedName", localized(t.get("localizedName"), r.language()));
                m.put("durationType", t.get("durationType").getAsString());
                m.put("duration", t.get("duration").getAsInt());
                list.add(m);
            }
            return list;
        });
        on("POST", "/api/v2/tariff/buy-bonus", r -> {
            User user = r.user();
            JsonObject t = byId(seed.getAsJsonArray("bonusTariffs"), r.field("bonusTariffId"), "TARIFF_NOT_FOUND");
            int cost = t.get("cost").getAsInt();
            if (user.balance < cost) throw new ApiError(400, "NOT_ENOUGH_BALANCE");
            user.balance -= cost;
            extend(user, days(t), localized(t.get("localizedName"), "EN"));
            publishToUser(user, "USER_UPDATE");
            publishToUser(user, "UPDATE_SUBSCRIPTION");
            return null;
        });
        on("GET", "/api/v2/billing/robokassa/payment-url", r -> {
            String email = require(r.query.get("email"), "EMPTY_EMAIL");
            String tariffId = require(r.query.get("tariffId"), "EMPTY_TARIFF");
            byId(seed.getAsJsonArray("tariffs"), tariffId, "TARIFF_NOT_FOUND");
            String promo = r.query.get("promo");
            String host = r.header("Host") != null ? r.header("Host") : "localhost:" + port();
            return "http://" + host + "/pay?tariffId=" + encode(tariffId) + "&email=" + encode(email)
                    + (promo == null || promo.isBlank() ? "" : "&promo=" + encode(promo));
        });
        on("GET", "/pay", r -> {
            JsonObject t = byId(seed.getAsJsonArray("tariffs"), r.query.get("tariffId"), "TARIFF_NOT_FOUND");
            return new Html("<html><body><h2>" + localized(t.get("localizedName"), "EN") + " &ndash; " + localized(t.get("localizedPrice"), "EN")
                    + "</h2><p>for " + r.query.getOrDefault("email", "").replace("<", "&lt;")
                    + "</p><p>The backend stand-in has no payment provider: nothing is charged and nothing is granted.</p></body></html>");
        });
        on("POST", "/api/v1/billing/google-pay/validate/([^/]+)", r -> grantPaid(r.user(), r.path(1)));
        on("POST", "/api/v1/billing/google-pay/product/validate/([^/]+)", r -> grantPaid(r.user(), r.path(1)));

        // notifications
        on("GET", "/api/v1/notifications/", r -> {
            User user = r.user();
            int page = Integer.parseInt(r.query.getOrDefault("page", "0"));
            int size = Integer.parseInt(r.query.getOrDefault("pageSize", "15"));
            if (page < 0 || size <= 0) throw new ApiError(400, "BAD_PAGE");
            List<JsonObject> all = new ArrayList<>();
            seed.getAsJsonArray("notifications").forEach(e -> all.add(e.getAsJsonObject()));
            all.sort((a, b) -> b.get("createdAt").getAsString().compareTo(a.get("createdAt").getAsString())); // newest first
            List<Object> data = new ArrayList<>();
            for (JsonObject n : all.subList(Math.min(page * size, all.size()), Math.min(page * size + size, all.size()))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", n.get("id").getAsString());
                m.put("title", localized(n.get("title"), r.language()));
                m.put("description", localized(n.get("description"), r.language()));
                m.put("imgLink", string(n, "imgLink"));
                m.put("openOnClick", string(n, "openOnClick"));
                m.put("onClickUrl", string(n, "onClickUrl"));
                m.put("createdAt", n.get("createdAt").getAsString());
                m.put("viewed", user.viewedNotifications.contains(n.get("id").getAsString()));
                data.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("page", page);
            m.put("pageCount", (all.size() + size - 1) / size);
            m.put("totalElements", all.size());
            m.put("data", data);
            return m;
        });
        on("GET", "/api/v1/notifications/view/([^/]+)", r -> {
            User user = r.user();
            user.viewedNotifications.add(byId(seed.getAsJsonArray("notifications"), r.path(1), "NOTIFICATION_NOT_FOUND").get("id").getAsString());
            return null;
        });
        on("GET", "/api/v1/notifications/no-viewed", r -> {
            User user = r.user();
            int count = 0;
            for (JsonElement e : seed.getAsJsonArray("notifications")) if (!user.viewedNotifications.contains(e.getAsJsonObject().get("id").getAsString())) count++;
            return count;
        });

        // assistant
        on("POST", "/api/v1/assistant/not-viewed-count", r -> r.user().assistantMessages.values().stream().filter(viewed -> !viewed).count());
        on("POST", "/api/v1/assistant/view-message/([^/]+)", r -> {
            User user = r.user();
            if (!user.assistantMessages.containsKey(r.path(1))) throw new ApiError(404, "MESSAGE_NOT_FOUND");
            user.assistantMessages.put(r.path(1), true);
            return null;
        });

        // info screens (the ones this user has not viewed yet)
        on("GET", "/api/v1/info-screen/", r -> {
            User user = r.user();
            List<Object> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("infoScreens")) {
                JsonObject s = e.getAsJsonObject();
                if (!user.viewedInfoScreens.contains(s.get("id").getAsString()))
                    list.add(Map.of("id", s.get("id").getAsString(), "content", localized(s.get("content"), r.language())));
            }
            return list;
        });
        on("POST", "/api/v1/info-screen/view", r -> {
            User user = r.user();
            user.viewedInfoScreens.add(byId(seed.getAsJsonArray("infoScreens"), r.field("screenId"), "INFO_SCREEN_NOT_FOUND").get("id").getAsString());
            return null;
        });

        // system
        on("GET", "/api/v1/system/locales", r -> settings.get("locales"));
        on("POST", "/api/v1/system/init-application", r -> {
            User user = r.user();
            if (r.field("locale") != null) user.locale = r.field("locale");
            // the seeded assistant message greets each user once
            String messageId = seed.getAsJsonObject("assistantMessage").get("id").getAsString();
            if (!user.assistantMessages.containsKey(messageId)) {
                user.assistantMessages.put(messageId, false);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_id", user.id);
                data.put("message_id", messageId);
                data.put("text", localized(seed.getAsJsonObject("assistantMessage").get("text"), user.locale));
                for (Device d : user.devices) publish(d.deviceId, "NEW_ASSISTANT_MESSAGE", data);
            }
            return null;
        });
        on("POST", "/api/v1/error-report/", r -> {
            log("ERROR REPORT from " + r.header("X-DEVICE") + ": " + r.field("error") + "\n" + r.field("trace"));
            return null;
        });

        // servers
        on("GET", "/api/v3/server/", r -> {
            Map<String, Map<String, Object>> free = new LinkedHashMap<>(), recommended = new LinkedHashMap<>(), other = new LinkedHashMap<>();
            String ipCountry = null;
            for (JsonObject s : activeServers()) {
                Map<String, Map<String, Object>> group = s.get("free").getAsBoolean() ? free : s.get("recommended").getAsBoolean() ? recommended : other;
                group.putIfAbsent(s.get("countryCode").getAsString(), Map.of("countryCode", s.get("countryCode").getAsString(),
                        "country", s.get("country").getAsString(), "pingAddress", s.get("address").getAsString()));
                if (s.get("address").getAsString().equals(r.query.get("ip"))) ipCountry = s.get("countryCode").getAsString();
            }
            other.keySet().removeAll(recommended.keySet());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("freeServers", free.values());
            m.put("recommendedServers", recommended.values());
            m.put("otherServers", other.values());
            m.put("country", ipCountry);
            return m;
        });
        on("GET", "/api/v2/server/server-for-connect", r -> {
            String country = r.query.get("country");
            boolean free = Boolean.parseBoolean(r.query.get("free"));
            List<JsonObject> fit = activeServers().stream().filter(s -> s.get("free").getAsBoolean() == free
                    && (country == null || country.equalsIgnoreCase(s.get("countryCode").getAsString()) || country.equalsIgnoreCase(s.get("country").getAsString()))).toList();
            if (fit.isEmpty()) throw new ApiError(404, "SERVER_NOT_FOUND");
            int turn = connectTurns.merge(country + "/" + free, 1, Integer::sum) - 1; // take the country's servers in turn
            return serverJson(fit.get(turn % fit.size()));
        });
        on("GET", "/api/v1/server/connect/free/", r -> {
            User user = r.user();
            resetFreeTrafficIfDue(user);
            if (user.freeTrafficUsage >= settings.get("freeTrafficLimitMb").getAsDouble()) throw new ApiError(403, "NO_FREE_TRAFFIC");
            if (user.freeTrafficResetDate == null) user.freeTrafficResetDate = now().plus(settings.get("freeTrafficPeriodDays").getAsLong(), ChronoUnit.DAYS).toString();
            publishToUser(user, "UPDATE_FREE_TRAFFIC");
            return null;
        });

        // not an app endpoint: stands in for the VPN servers reporting a user's free traffic
        on("POST", "/stand-in/traffic", r -> {
            String email = require(r.field("email"), "EMPTY_EMAIL");
            User user = users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElseThrow(() -> new ApiError(404, "USER_NOT_FOUND"));
            double mb = r.body.get("megabytes").getAsDouble();
            resetFreeTrafficIfDue(user);
            user.freeTrafficUsage += mb;
            user.downloaded += (long) (mb * 1024 * 1024);
            publishToUser(user, "UPDATE_FREE_TRAFFIC");
            return userJson(user);
        });
        // not an app endpoint: stands in for time running out on a user's subscription (it ends a day ago)
        on("POST", "/stand-in/subscription/expire", r -> {
            String email = require(r.field("email"), "EMPTY_EMAIL");
            User user = users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElseThrow(() -> new ApiError(404, "USER_NOT_FOUND"));
            if (user.subscription == null) throw new ApiError(404, "SUBSCRIPTION_NOT_FOUND");
            user.subscription.expiredAt = now().minus(1, ChronoUnit.DAYS);
            publishToUser(user, "UPDATE_SUBSCRIPTION");
            return subscriptionJson(user);
        });
    }

    // ---- state helpers ----

    private User newUser(String email) {
        User user = new User();
        user.email = email;
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
            user.promocode = code.toString();
        } while (users.values().stream().anyMatch(u -> u.promocode.equals(user.promocode)));
        users.put(user.id, user);
        log("new user " + user.id + " <" + email + ">");
        return user;
    }

    /** The user with this e-mail, registered when there is none. */
    private User userFor(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElseGet(() -> newUser(email));
    }

    /** Attaches the device to the user (or finds it attached) and issues a token for it. */
    private String login(User user, String deviceId, String deviceName, String platform) {
        require(deviceId, "EMPTY_DEVICE_ID");
        Device device = user.devices.stream().filter(d -> d.deviceId.equals(deviceId)).findFirst().orElse(null);
        if (device == null) {
            if (user.devices.size() >= settings.get("maxDevices").getAsInt()) throw new ApiError(403, "MAX_DEVICES");
            device = new Device();
            device.deviceId = deviceId;
            device.primary = user.devices.isEmpty();
            user.devices.add(device);
        }
        device.name = deviceName;
        device.platform = platform;
        String token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(RANDOM.nextLong());
        tokens.put(token, new String[] {user.id, device.id});
        return token;
    }

    /** Extends the user by the tariff of a purchase token a test marked paid; any other token is refused. */
    private Object grantPaid(User user, String purchaseToken) {
        // Removing the entry makes a marked token pay out once; a second validation of the same
        // token gets 400 PURCHASE_NOT_VERIFIED. A SKU that matches no seeded tariff still
        // publishes UPDATE_SUBSCRIPTION without extending anything.
        String sku = paidPurchases.remove(purchaseToken);
        if (sku == null) throw new ApiError(400, "PURCHASE_NOT_VERIFIED");
        for (JsonElement e : seed.getAsJsonArray("tariffs")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("googleSku").getAsString().equals(sku)) extend(user, days(t), localized(t.get("localizedName"), "EN"));
        }
        publishToUser(user, "UPDATE_SUBSCRIPTION");
        return null;
    }

    private User primaryOnly(Request r) {
        Object[] s = r.session();
        if (!((Device) s[1]).primary) throw new ApiError(403, "NOT_PRIMARY_DEVICE");
        return (User) s[0];
    }

    private static Device device(User user, String id) {
        return user.devices.stream().filter(d -> d.id.equals(id) || d.deviceId.equals(id)).findFirst().orElseThrow(() -> new ApiError(404, "DEVICE_NOT_FOUND"));
    }

    private void detach(User user, Device device) {
        user.devices.remove(device);
        tokens.values().removeIf(ids -> ids[1].equals(device.id));
        publish(device.deviceId, "DEVICE_DETACHED", Map.of("user_id", user.id, "device_id", device.deviceId));
    }

    private static void extend(User user, int days, String name) {
        if (user.subscription == null) user.subscription = new Subscription();
        Instant from = user.subscription.expiredAt == null || user.subscription.expiredAt.isBefore(now()) ? now() : user.subscription.expiredAt;
        user.subscription.expiredAt = from.plus(days, ChronoUnit.DAYS);
        user.subscription.name = name;
    }

    /** A tariff's length in days, a month counted as 30 days and a year as 365, as the app counts them. */
    private static int days(JsonObject tariff) {
        int n = tariff.get("duration").getAsInt();
        return switch (tariff.get("durationType").getAsString()) {
            case "MONTH" -> n * 30;
            case "YEAR" -> n * 365;
            default -> n;
        };
    }

    private void resetFreeTrafficIfDue(User user) {
        if (user.freeTrafficResetDate != null && Instant.parse(user.freeTrafficResetDate).isBefore(now())) {
            user.freeTrafficUsage = 0;
            user.freeTrafficResetDate = null;
        }
    }

    private Confirmation confirmation(String id) {
        Confirmation c = id == null ? null : confirmations.get(id);
        if (c == null) throw new ApiError(404, "CONFIRMATION_NOT_FOUND");
        return c;
    }

    private QrAuth qrAuth(String id) {
        QrAuth qr = id == null ? null : qrAuths.get(id);
        if (qr == null) throw new ApiError(404, "QR_AUTH_NOT_FOUND");
        return qr;
    }

    private List<JsonObject> activeServers() {
        List<JsonObject> list = new ArrayList<>();
        seed.getAsJsonArray("servers").forEach(e -> { if ("ACTIVE".equals(e.getAsJsonObject().get("state").getAsString())) list.add(e.getAsJsonObject()); });
        return list;
    }

    private static JsonObject byId(Iterable<JsonElement> list, String id, String notFound) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new ApiError(404, notFound);
    }

    // ---- JSON shapes of network/dto/* ----

    private static Map<String, Object> confirmationJson(Confirmation c) {
        return Map.of("id", c.id, "email", c.email, "state", c.state);
    }

    private Map<String, Object> userJson(User u) {
        resetFreeTrafficIfDue(u);
        JsonObject referral = settings.getAsJsonObject("referral");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("email", u.email);
        m.put("downloaded", u.downloaded);
        m.put("uploaded", u.uploaded);
        m.put("createdAt", u.createdAt);
        m.put("boughtByPromocode", 0); // purchases by referrals: no card payments are taken here
        m.put("primaryReferral", false);
        m.put("personalPromocodeDiscount", referral.get("discount").getAsInt());
        m.put("promocodeGiveBall", referral.get("giveBall").getAsInt());
        m.put("personalPromocodeOwnerBallEarn", referral.get("ownerBallEarn").getAsInt());
        m.put("balance", u.balance);
        m.put("boughtByPromocodeSum", 0);
        m.put("boughtByPromocodeEarned", 0);
        m.put("promocode", u.promocode);
        m.put("trialUsed", u.trialUsed);
        m.put("promocodeEarnBall", referral.get("earnBall").getAsInt());
        m.put("promocodeUsed", u.promocodeUsed);
        m.put("freeTrafficUsage", u.freeTrafficUsage);
        m.put("freeTrafficLimit", settings.get("freeTrafficLimitMb").getAsDouble());
        m.put("resetFreeTrafficDate", u.freeTrafficResetDate);
        return m;
    }

    private static Map<String, Object> subscriptionJson(User u) {
        if (u.subscription == null) throw new ApiError(404, "SUBSCRIPTION_NOT_FOUND");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.subscription.id);
        m.put("name", u.subscription.name);
        m.put("expiredAt", u.subscription.expiredAt.toString());
        return m;
    }

    private static Map<String, Object> deviceJson(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("platform", d.platform);
        m.put("deviceId", d.deviceId);
        m.put("createdAt", d.createdAt);
        m.put("name", d.name);
        m.put("primaryDevice", d.primary);
        return m;
    }

    private Map<String, Object> serverJson(JsonObject s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.get("id").getAsString());
        m.put("country", s.get("country").getAsString());
        m.put("city", string(s, "city"));
        m.put("address", s.get("address").getAsString());
        m.put("state", s.get("state").getAsString());
        m.put("certificateFile", string(seed, "ikev2Certificate"));
        m.put("countryCode", s.get("countryCode").getAsString());
        m.put("domain", string(s, "domain"));
        m.put("free", s.get("free").getAsBoolean());
        m.put("ghostWalkPort", s.get("ghostWalkPort").getAsInt());
        m.put("ghostWalkManagerPort", s.get("ghostWalkManagerPort").getAsInt());
        return m;
    }

    /** A seed text given per language ({"EN": ..., "RU": ...}); English when the language is missing. */
    private static String localized(JsonElement text, String language) {
        if (text == null || text.isJsonNull()) return null;
        if (text.isJsonPrimitive()) return text.getAsString();
        JsonObject byLanguage = text.getAsJsonObject();
        JsonElement e = byLanguage.get(language == null ? "EN" : language.toUpperCase());
        return (e != null ? e : byLanguage.get("EN")).getAsString();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String require(String value, String code) {
        if (value == null || value.isBlank()) throw new ApiError(400, code);
        return value;
    }

    // ---- RabbitMQ (optional) ----

    private void connectRabbit() {
        // Connection attempts are throttled to one per 10 seconds, measured on the shifted clock
        // of now(). So while no broker is reachable, a burst of publish calls gives up immediately
        // instead of waiting out the timeout each time.
        if (rabbitHost == null || (lastRabbitTry != null && lastRabbitTry.plusSeconds(10).isAfter(now()))) return;
        lastRabbitTry = now();
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(rabbitHost);
            // The broker address is fixed at port 5672 with the guest/guest login; only the host
            // can be chosen.
            factory.setPort(5672);
            factory.setUsername("guest");
            factory.setPassword("guest");
            factory.setConnectionTimeout(1500);
            rabbitConnection = factory.newConnection("backend-stand-in");
            rabbitChannel = rabbitConnection.createChannel();
            rabbitChannel.exchangeDeclare(EXCHANGE, BuiltinExchangeType.DIRECT, true);
            log("RabbitMQ at " + rabbitHost + ": exchange " + EXCHANGE + " declared");
        } catch (Exception e) {
            rabbitChannel = null;
            log("RabbitMQ at " + rabbitHost + " not reachable, events are only logged: " + e);
        }
    }

    private void publishToUser(User user, String eventType) {
        for (Device d : user.devices) publish(d.deviceId, eventType, Map.of("user_id", user.id));
    }

    /** Sends {"eventType": ..., "data": "<data as a JSON string>"} to the device's routing key. */
    private void publish(String deviceId, String eventType, Map<String, Object> data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("eventType", eventType);
        message.put("data", GSON.toJson(data));
        String json = GSON.toJson(message);
        if (rabbitChannel == null || !rabbitChannel.isOpen()) connectRabbit();
        try {
            // Without an open channel the event is only written to the log, so the app's Rabbit
            // handlers never see it. The request that caused the event still succeeds.
            if (rabbitChannel == null || !rabbitChannel.isOpen()) { log("event (not sent) to " + deviceId + ": " + json); return; }
            rabbitChannel.basicPublish(EXCHANGE, deviceId, new AMQP.BasicProperties.Builder().contentType("application/json").build(), json.getBytes(StandardCharsets.UTF_8));
            log("event to " + deviceId + ": " + json);
        } catch (Exception e) {
            log("event to " + deviceId + " failed (" + e + "): " + json);
        }
    }

    // ---- small things ----

    private static volatile long passedSeconds;

    /** Moves this server's clock on, as the host's clock moved (Robolectric's clock runs apart from the wall clock). */
    public static void passTime(long seconds) { passedSeconds += seconds; }

    /**
     * The clock is the wall clock moved on by passTime and cut to whole seconds. It drives the
     * resend limit, subscription expiry and free-traffic resets. For example, passTime(86400)
     * makes a subscription with one day left count as expired on the next request.
     */
    private static Instant now() { return Instant.now().plusSeconds(passedSeconds).truncatedTo(ChronoUnit.SECONDS); }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static void log(String line) { System.out.println("[backend] " + line); }
}
