// Stand-in for the app's REST backend (and the cloud function, PACI portal, KNET page and S3 it calls): an in-memory HTTP server on 127.0.0.1.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

public class BackendStub implements Closeable {

    /** What one request carries: query and form fields, a JSON body, and the bearer token. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public JsonElement json;
        public String token = "";
        public String method;
        public byte[] body;
        public String path;

        public String get(String key) { String v = params.get(key); return v == null ? "" : v; }
    }

    public static class User {
        public int id;
        public String mobile, name = "", email = "", password = "", otp = "", token = "", company = "", instagram = "", referral = "";
        public int type = 1;            // 1 personal, 2 business
        public boolean registered;
        public double wallet;
    }

    public final String url;
    /** The version the server announces; the app's own by default, so the start goes on. */
    public String appVersion = "3.25";
    public int forceUpdate = 0;
    /** How far, in ms, the server's clock runs ahead of this machine's. */
    public long clockAhead = 0;
    public final List<User> users = new ArrayList<>();

    private final HttpServer server;
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();
    private final Gson gson = new Gson();
    /** Files uploaded to the S3 stand-in, by path. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();

    private BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        routes.put("get_current_app_version", r -> reply(1, "", list(map("app", r.get("app"), "version", appVersion,
                "title", "Update available", "title_ar", "Update available", "message", "A new version is available.",
                "message_ar", "A new version is available.", "is_force_update", forceUpdate))));
        routes.put("get_time", r -> {
            Date now = new Date(System.currentTimeMillis() + clockAhead);
            return reply(1, "", list(map("date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(now),
                    "time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now))));
        });
        routes.put("verify_mobile", r -> {
            if (!r.get("mobile").matches("\\d{8}")) return reply(0, "Invalid mobile number", list());
            User u = byMobile(r.get("mobile"));
            if (u == null) u = newUser(r.get("mobile"));
            u.otp = newOtp();
            return reply(1, "OTP sent", list(map("api_token", u.token,
                    "customer_data", list(map("otp", u.otp, "customer_mobile", u.mobile, "is_registered", u.registered ? "1" : "0")))));
        });
        routes.put("resend_otp", r -> {
            User u = byMobile(r.get("mobile"));
            if (u == null) return reply(0, "Unknown mobile number", list());
            if (u.otp.isEmpty()) u.otp = newOtp();
            return reply(1, "OTP sent", list(map("otp", Integer.parseInt(u.otp))));
        });
        routes.put("verify_otp", r -> {
            User u = byMobile(r.get("mobile"));
            if (u == null || !u.otp.equals(r.get("otp"))) return reply(0, "Invalid OTP", list());
            if (!u.registered) {
                u.name = r.get("name");
                u.referral = r.get("referral_code");
            }
            u.registered = true;
            return reply(1, "", list(session(u)));
        });
        routes.put("normal_customer_signup", r -> {
            String mobile = field(r, "mobile");
            if (byMobile(mobile) != null) return reply(0, "This mobile number is already registered", list());
            User u = newUser(mobile);
            u.name = (field(r, "first_name") + " " + field(r, "last_name")).trim();
            u.email = field(r, "email");
            u.otp = newOtp();
            return reply(1, "Registered, please verify your mobile number", list(map("api_token", u.token,
                    "customer_data", list(map("otp", u.otp, "customer_mobile", u.mobile, "is_registered", "0")))));
        });
        routes.put("business_customer_signup", r -> {
            String email = field(r, "email");
            if (email.isEmpty() || byEmail(email) != null) return reply(0, "This e-mail is already registered", list());
            if (!field(r, "password").equals(field(r, "password_confirmation"))) return reply(0, "The passwords do not match", list());
            User u = newUser(field(r, "mobile"));
            u.type = 2;
            u.registered = true;
            u.email = email;
            u.name = field(r, "name");
            u.password = field(r, "password");
            u.company = field(r, "store_name");
            u.instagram = field(r, "instagram");
            return reply(1, "Your business account is created, please sign in", list());
        });
        routes.put("customer_login", r -> {
            User u = byEmail(r.get("email"));
            if (u == null || u.type != 2 || !u.password.equals(r.get("password"))) return reply(0, "Invalid e-mail or password", list());
            return reply(1, "", list(session(u)));
        });
        routes.put("forgot_password", r -> byEmail(r.get("email")) == null
                ? reply(0, "Unknown e-mail", list()) : reply(1, "A reset link was sent", list()));
        routes.put("auth_check", r -> {
            User u = byId(r.get("id"));
            return reply(u != null && u.token.equals(r.token) ? 1 : 0, u == null ? "Unknown user" : "", list());
        });
    }

    public static BackendStub start() {
        try {
            return new BackendStub();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public User byId(String id) {
        for (User u : users) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    public User byMobile(String mobile) {
        for (User u : users) if (u.mobile != null && u.mobile.equals(mobile)) return u;
        return null;
    }

    public User byEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public User newUser(String mobile) {
        User u = new User();
        u.id = users.size() + 1;
        u.mobile = mobile;
        u.token = UUID.randomUUID().toString();
        users.add(u);
        return u;
    }

    static Map<String, Object> session(User u) {
        return map("api_token", u.token, "customer_data", list(map("customer_id", u.id, "customer_mobile", u.mobile,
                "customer_name", u.name, "customer_type", u.type)));
    }

    static String field(Request r, String key) {
        return r.json != null && r.json.getAsJsonObject().has(key) && !r.json.getAsJsonObject().get(key).isJsonNull()
                ? r.json.getAsJsonObject().get(key).getAsString() : r.get(key);
    }

    String newOtp() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static Map<String, Object> reply(int status, String message, Object data) {
        return map("status", status, "message", message, "data", data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            r.body = out.toByteArray();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (type.contains("form-urlencoded")) parse(text, r.params);
        else if (type.contains("json") && !text.isEmpty()) r.json = JsonParser.parseString(text);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7);
        if (r.method.equals("PUT") || files.containsKey(r.path)) {
            s3(exchange, r);
            return;
        }
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Function<Request, Object> route = routes.get(name);
        int code = 200;
        byte[] bytes;
        if (route == null) {
            code = 404;
            bytes = gson.toJson(reply(0, "No such endpoint: " + r.path, list())).getBytes(StandardCharsets.UTF_8);
        } else {
            Object result;
            synchronized (this) {
                result = route.apply(r);
            }
            bytes = (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** S3: a PUT stores the file under its path (answering its MD5 as the ETag, as S3 does); a GET of that path returns it. */
    private void s3(HttpExchange exchange, Request r) throws IOException {
        byte[] bytes = r.method.equals("PUT") ? r.body : files.get(r.path);
        if (r.method.equals("PUT")) {
            files.put(r.path, r.body);
            try {
                StringBuilder md5 = new StringBuilder();
                for (byte b : java.security.MessageDigest.getInstance("MD5").digest(r.body)) md5.append(String.format("%02x", b));
                exchange.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            bytes = new byte[0];
        }
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
