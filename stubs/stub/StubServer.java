package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A stand-in for the app's backend, which can't be had here. It answers POST /api/v1/<name> from
 * stubs/data.json (app settings, plans, users) and its own state in memory, which a restart resets,
 * and serves stubs/images/. Checkout is billing: it answers unpaid unless a test calls setPaid.
 * By hand, from the project's root: see the README.
 */
public class StubServer {

    public final JSONObject app;
    private final JSONArray plans, users;
    private final Set<String> paymentIds = new HashSet<>();
    private final HttpServer server;
    private boolean paid;

    public StubServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        app = data.getJSONObject("app");
        plans = data.getJSONArray("plans");
        users = data.getJSONArray("users");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::api);
        server.createContext("/images/", this::image);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Stub server at " + new StubServer(Integer.parseInt(args[0])).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The stored user with this id or email, or null. */
    public synchronized JSONObject user(String key) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("user_id").equals(key) || user.optString("email").equalsIgnoreCase(key)) {
                return user;
            }
        }
        return null;
    }

    private void api(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String name = exchange.getRequestURI().getPath().substring("/api/v1/".length());
            JSONObject answer;
            synchronized (this) {
                answer = answer(name, form, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            }
            if (answer == null) {
                code = 404;
                body = "{}".getBytes();
            } else {
                body = new JSONObject().put("ONLINE_MP3_APP", new JSONArray().put(answer)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String name, Map<String, String> form, String host) throws JSONException {
        JSONObject user = user(form.getOrDefault("user_id", ""));
        switch (name) {
            case "app_details":
                return app;
            case "login":
                user = user(form.getOrDefault("email", ""));
                if (user == null || !user.getString("password").equals(form.get("password"))) {
                    return result("0", "Invalid email or password");
                }
                return profile(user, host);
            case "profile":
                return user == null ? result("0", "User not found") : profile(user, host);
            case "check_user_plan":
                JSONObject plan = user == null ? null : plan(user.optString("plan_id"));
                if (plan == null || LocalDate.parse(user.getString("expired_on")).isBefore(LocalDate.now())) {
                    return result("0", "No active plan");
                }
                return result("1", "Active plan").put("plan_id", plan.getString("plan_id"))
                        .put("plan_name", plan.getString("plan_name")).put("plan_price", plan.getString("plan_price"))
                        .put("expired_on", user.getString("expired_on"))
                        .put("plan_device_limit", plan.getString("plan_device_limit"))
                        .put("ads_on_off", plan.getString("ads_on_off")).put("download_on_off", plan.getString("download_on_off"));
            case "account_delete":
                if (user == null) {
                    return result("0", "User not found");
                }
                delete(user);
                return result("1", "Account deleted");
            case "generate_keys":
                String key = UUID.randomUUID().toString().replace("-", "");
                switch (form.getOrDefault("payment_mode", "")) {
                    case "Paypal":
                        return result("1", "Keys generated").put("client_token", "ct_" + key);
                    case "Stripe":
                        return result("1", "Keys generated").put("id", "pi_" + key).put("stripe_payment_token", "pi_" + key + "_secret")
                                .put("ephemeralKey", "ek_" + UUID.randomUUID()).put("customer", "cus_" + UUID.randomUUID());
                    case "Razorpay":
                        return result("1", "Keys generated").put("order_id", "order_" + key);
                    case "PayUMoney":
                        return result("1", "Keys generated").put("payu_hash", key + UUID.randomUUID().toString().replace("-", ""));
                    default:
                        return result("0", "Unknown payment mode");
                }
            case "braintree_checkout":
                if (!paid) {
                    return result("0", "Payment not completed");
                }
                String paymentId = "txn_" + UUID.randomUUID();
                paymentIds.add(paymentId);
                return result("1", "Payment completed").put("transaction_id", paymentId);
            case "add_transaction":
                plan = plan(form.getOrDefault("plan_id", ""));
                if (user == null || plan == null || !paymentIds.remove(form.getOrDefault("payment_id", ""))) {
                    return result("0", "Transaction refused").put("expired_on", "");
                }
                String expiredOn = LocalDate.now().plusDays(plan.getInt("plan_days")).toString();
                user.put("plan_id", plan.getString("plan_id")).put("expired_on", expiredOn);
                return result("1", "Transaction added").put("expired_on", expiredOn);
            default:
                return null;
        }
    }

    /** The user's details; a disabled user gets "-2". */
    private JSONObject profile(JSONObject user, String host) throws JSONException {
        if (!user.getBoolean("active")) {
            return result("-2", "This account has been disabled");
        }
        String image = user.getString("user_image");
        return result("1", "Profile").put("user_id", user.getString("user_id")).put("name", user.getString("name"))
                .put("email", user.getString("email")).put("phone", user.getString("phone"))
                .put("user_image", image.isEmpty() ? "" : host + image);
    }

    private JSONObject plan(String id) {
        for (int i = 0; i < plans.length(); i++) {
            if (plans.optJSONObject(i).optString("plan_id").equals(id)) {
                return plans.optJSONObject(i);
            }
        }
        return null;
    }

    public synchronized void delete(JSONObject user) {
        for (int i = 0; i < users.length(); i++) {
            if (users.opt(i) == user) {
                users.remove(i);
                return;
            }
        }
    }

    private static JSONObject result(String success, String msg) throws JSONException {
        return new JSONObject().put("success", success).put("msg", msg);
    }

    private void image(HttpExchange exchange) throws IOException {
        try {
            byte[] body = Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath()));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (NoSuchFileException e) {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
