// Stand-in for the app's REST backend (and the cloud function, PACI portal, KNET page and S3 it calls): an in-memory HTTP server on 127.0.0.1.
package backendstub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
        public String image = "", rating = "0.0", language = "", internationalRequest = "";
        /** Next-day delivery terms of a business account: from minOrders legs on, fareAmount per leg. */
        public int nextDayMinOrders = 2;
        public double nextDayFare = 1.5;
        public String nextDayDescription = "";
    }

    /** A booking; a scheduled one has its date ("yyyy-MM-dd") and time ("HH:mm:ss"). */
    public static class Shipment {
        public int id, customer, status, model, otp, paymentStatus;
        public String scheduledDate, scheduledTime, item = "", cancelReason;
        public double fare;
        /** The leg as the app sent it; the first leg of an order is the master, the others point at it. */
        public JsonObject request = new JsonObject();
        public int master;
        public Driver driver;
        /** The stars the customer gave the driver for this shipment; 0 while unrated. */
        public int rating;
        public String ratingComment, pickedUpAt = "";

        /** A field of the leg as sent, or "". */
        public String get(String key) {
            return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
        }
    }

    public static class Driver {
        public int id;
        public String name = "", mobile = "", countryCode = "965", image = "";
    }

    /** A package saved for reuse, per user and model. */
    public static class Package {
        public int id, user, model, itemCount, helpCount;
        public String name = "", value = "", typeId = "", property = "", instructions = "", images = "";
    }

    /** A saved address of a user, as save_address stores it. */
    public static class Address {
        public int id, user;
        public String name = "", address = "", landmark = "", latitude = "", longitude = "", areaEn = "", areaAr = "",
                govEn = "", govAr = "", block = "", street = "", details = "";
    }

    /** One block of a Kuwait area, with the box it covers. */
    public static class Area {
        public final String areaEn, areaAr, govEn, govAr, block;
        public final double south, west, north, east;

        public Area(String areaEn, String areaAr, String govEn, String govAr, String block, double south, double west, double north, double east) {
            this.areaEn = areaEn;
            this.areaAr = areaAr;
            this.govEn = govEn;
            this.govAr = govAr;
            this.block = block;
            this.south = south;
            this.west = west;
            this.north = north;
            this.east = east;
        }
    }

    public static class Offer {
        public int id;
        public String type = "GIFT", name = "", description = "", nameAr = "", descriptionAr = "", positive = "Accept", negative = "Skip", success = "",
                image = "android.resource://com.talmeto/drawable/ic_wagon_logo_new1";
        public double amount;
        public int showPopup;
        /** Users who took the offer; it no longer pops up for them. */
        public final Set<Integer> takenBy = new HashSet<>();
    }

    /** One distance band of a model's fare: up to km, price; past the last band, pricePerKm for every perKm started. */
    public static class Band {
        public final double km, price, pricePerKm, perKm;

        public Band(double km, double price, double pricePerKm, double perKm) {
            this.km = km;
            this.price = price;
            this.pricePerKm = pricePerKm;
            this.perKm = perKm;
        }
    }

    public final String url;
    /** The version the server announces; the app's own by default, so the start goes on. */
    public String appVersion = "3.25";
    public int forceUpdate = 0;
    /** How far, in ms, the server's clock runs ahead of this machine's. */
    public long clockAhead = 0;
    public final List<User> users = new ArrayList<>();
    public final List<Shipment> shipments = new ArrayList<>();
    public final List<Offer> offers = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Package> packages = new ArrayList<>();
    /** Wallet movements: user id, amount (negative when spent), what for. */
    public final List<Object[]> transactions = new ArrayList<>();
    /**
     * What the KNET card page answers: a billing stand-in, so unpaid ("NOT+CAPTURED"). Only code among the tests may
     * set "CAPTURED".
     */
    public String knetResult = "NOT+CAPTURED";
    /** Card payments started: the shipment (0 for none) and amount of each, by payment id. */
    public final Map<Integer, Object[]> payments = new LinkedHashMap<>();
    /** The charge for collecting the item's price on delivery, and the fare of one helper. */
    public double pickAndPayCharge = 0.5, helperFare = 2;
    public final List<Area> areas = new ArrayList<>(List.of(
            new Area("Sharq", "شرق", "Capital", "العاصمة", "1", 29.37, 47.96, 29.39, 47.99),
            new Area("Salmiya", "السالمية", "Hawalli", "حولي", "10", 29.32, 48.01, 29.35, 48.04),
            new Area("Farwaniya", "الفروانية", "Farwaniya", "الفروانية", "2", 29.26, 47.94, 29.29, 47.97)));
    /** Hours (0-23) in which a scheduled shipment may start, each day, and how many days ahead one may be booked. */
    public int openHour = 9, closeHour = 21, scheduleDays = 7;
    /** Days ahead (0 is today) on which no shipment may start: their timings are null. */
    public final Set<Integer> closedDays = new HashSet<>();
    /** App settings by key (IS_FORCE_SCHEDULED, ...). */
    public final Map<String, Object> settings = new HashMap<>(Map.of("IS_FORCE_SCHEDULED", false));
    /** User types ("1" personal, "2" business) that may book several drops at once. */
    public final Set<String> multiShipmentFor = new HashSet<>();
    /** Fare bands per model id, the table that fare_details shows and fares are computed from. */
    public final Map<Integer, List<Band>> fares = new TreeMap<>(Map.of(
            1, List.of(new Band(5, 1.5, 0, 1), new Band(15, 2.5, 0, 1), new Band(30, 4, 0.25, 1)),
            2, List.of(new Band(5, 4, 0, 1), new Band(15, 6, 0, 1), new Band(30, 9, 0.5, 1)),
            3, List.of(new Band(5, 8, 0, 1), new Band(15, 12, 0, 1), new Band(30, 18, 1, 1)),
            4, List.of(new Band(5, 1, 0, 1), new Band(15, 2, 0, 1), new Band(30, 3, 0.2, 1))));
    /** How far, in km, a vehicle may be from the point to count as nearby. */
    public double reachKm = 10;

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
        homeRoutes();
        addressRoutes();
        orderRoutes();
        bookingRoutes();
        PaciPortal.serve(this);
        Accounts.serve(this);
        Wallet.serve(this);
        Trips.serve(this);
    }

    /** Serves the endpoint named by the last segment of its path. */
    void route(String name, Function<Request, Object> handler) {
        routes.put(name, handler);
    }

    private void addressRoutes() {
        routes.put("get_address_list", r -> {
            List<Object> data = list();
            for (Address a : addresses) {
                if (!String.valueOf(a.user).equals(r.get("user_id"))) continue;
                data.add(map("id", a.id, "name", a.name, "address", a.address, "landmark", a.landmark, "latitude", a.latitude,
                        "longitude", a.longitude, "area_en", a.areaEn, "area_ar", a.areaAr, "block", a.block, "street", a.street,
                        "additional_details", a.details));
            }
            return reply(1, "", data);
        });
        routes.put("save_address", r -> {
            User u = byId(field(r, "user_id"));
            if (u == null) return reply(0, "Unknown user", list());
            Address a = null;
            for (Address x : addresses) if (String.valueOf(x.id).equals(field(r, "id")) && x.user == u.id) a = x;
            if (a == null) {
                if (!field(r, "id").equals("0")) return reply(0, "Unknown address", list());
                a = new Address();
                a.id = addresses.isEmpty() ? 1 : addresses.get(addresses.size() - 1).id + 1;
                a.user = u.id;
                addresses.add(a);
            }
            a.name = field(r, "name");
            a.address = field(r, "address");
            a.landmark = field(r, "landmark");
            a.latitude = field(r, "latitude");
            a.longitude = field(r, "longitude");
            a.areaEn = field(r, "area_en");
            a.areaAr = field(r, "area_ar");
            a.govEn = field(r, "gov_en");
            a.govAr = field(r, "gov_ar");
            a.block = field(r, "block");
            a.street = field(r, "street");
            a.details = field(r, "additional_details");
            return reply(1, "Address saved", list(map("id", a.id)));
        });
        routes.put("remove_address", r -> addresses.removeIf(a -> String.valueOf(a.id).equals(field(r, "id")))
                ? reply(1, "Address removed", list()) : reply(0, "Unknown address", list()));
        routes.put("get_paci_data", r -> {
            double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("long"));
            List<Object> data = list();
            for (Area a : areas) {
                if (lat >= a.south && lat <= a.north && lng >= a.west && lng <= a.east) {
                    data.add(map("area_en", a.areaEn, "area_ar", a.areaAr, "gov_en", a.govEn, "gov_ar", a.govAr, "block", a.block));
                }
            }
            return reply(1, "", data);
        });
        // The open hours of the coming days; today's start from the next full hour of the server's clock.
        routes.put("get_schedule_timings", r -> {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(System.currentTimeMillis() + clockAhead);
            int from = day.get(Calendar.HOUR_OF_DAY) + 1;
            List<Object> days = list();
            for (int i = 0; i < scheduleDays; i++) {
                List<Object> hours = list();
                for (int h = Math.max(openHour, from); h < closeHour; h++) {
                    hours.add(map("Time", String.format(Locale.US, "%02d", h), "TimeFormat", String.format(Locale.US, "%d:00 %s", h % 12 == 0 ? 12 : h % 12, h < 12 ? "AM" : "PM")));
                }
                days.add(map("Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()),
                        "DayFormat", new SimpleDateFormat("dd MMM", Locale.US).format(day.getTime()),
                        "DayName", new SimpleDateFormat("EEE", Locale.US).format(day.getTime()), "Timings", closedDays.contains(i) ? null : hours));
                day.add(Calendar.DAY_OF_MONTH, 1);
                from = 0;
            }
            return new GsonBuilder().serializeNulls().create().toJson(reply(1, "", list(map("schedule_timings", days))));
        });
    }

    private void homeRoutes() {
        routes.put("is_multi_shipment_on", r -> reply(1, "", list(map("is_multi_shipment_on",
                multiShipmentFor.contains(r.get("type")) ? "1" : "0"))));
        routes.put("get_profile", r -> profile(r, false));
        routes.put("get_business_profile", r -> profile(r, true));
        routes.put("change_language", r -> {
            User u = byId(field(r, "user_id"));
            if (u == null) return reply(0, "Unknown user", list());
            u.language = field(r, "language");
            return reply(1, "", list());
        });
        routes.put("customer_scheduled", r -> {
            List<Object> data = list();
            for (Shipment s : shipments) {
                if (String.valueOf(s.customer).equals(r.get("customer")) && s.scheduledDate != null && s.status == 9) {
                    Map<String, Object> row = listing(s);
                    row.putAll(map("scheduled_date", s.scheduledDate, "scheduled_time", time12(s.scheduledTime)));
                    data.add(row);
                }
            }
            return reply(1, "", data);
        });
        routes.put("get_offers_v2", r -> {
            Map<String, Object> byType = map("GIFT", list(), "OFFER", list(), "COMPANY", list());
            int user = Integer.parseInt("0" + field(r, "user_id"));
            for (Offer o : offers) {
                boolean arabic = field(r, "lang").equals("ar") && !o.nameAr.isEmpty();
                ((List<Object>) byType.get(o.type)).add(map("id", o.id, "type", o.type, "name", arabic ? o.nameAr : o.name,
                        "description", arabic ? o.descriptionAr : o.description,
                        "amount", o.amount, "image_url", o.image, "success_msg", o.success, "positive_btn_text", o.positive, "negative_btn_text", o.negative,
                        "show_popup", o.takenBy.contains(user) ? 0 : o.showPopup));
            }
            return reply(1, "", byType);
        });
        routes.put("get_nextday_profile_details", r -> {
            User u = byId(field(r, "customer_id"));
            if (u == null || u.type != 2) return reply(0, "Next-day delivery is for business accounts", map());
            return reply(1, "", map("min_orders", u.nextDayMinOrders, "fare_amount", u.nextDayFare, "description", u.nextDayDescription));
        });
        routes.put("get_polylines", r -> {
            String[] origins = r.get("origin").split("\\|\\|"), destinations = r.get("destinations").split("\\|\\|");
            List<Object> legs = list();
            for (int i = 0; i < origins.length; i++) {
                double[] a = point(origins[i]), b = point(destinations[i]);
                if (!inServiceArea(a) || !inServiceArea(b)) return map("status", "0", "message", "The location is outside our service area", "data", list());
                // The response follows the shape of Google's Directions and Distance Matrix
                // results. Google measures along roads and draws the route along them. Here the
                // distance is the great-circle distance, the polyline is the straight line between
                // the two points, and the duration is a flat metres / 8 seconds.
                int metres = (int) Math.round(metres(a, b));
                legs.add(map("distance", map("rows", list(map("elements", list(map("distance", map("value", metres),
                                "duration", map("value", metres / 8)))))),
                        "direction", map("routes", list(map("overview_polyline", map("points", encode(a, b)))))));
            }
            return map("status", "1", "message", "", "data", legs);
        });
        routes.put("calculate_multiple_shipment_fare", r -> {
            if (!field(r, "model_id").isEmpty()) return modelFare(r);
            List<Object> fareData = list();
            for (Map.Entry<Integer, List<Band>> model : fares.entrySet()) {
                double total = 0, km = 0;
                for (String leg : field(r, "distance").split(",")) {
                    double legKm = Double.parseDouble(leg.isEmpty() || leg.equals("null") ? "0" : leg) / 1000;
                    km += legKm;
                    total += fare(model.getValue(), legKm);
                }
                Band last = model.getValue().get(model.getValue().size() - 1);
                fareData.add(map("model_id", String.valueOf(model.getKey()), "distance", String.format(Locale.US, "%.2f", km),
                        "fare", String.format(Locale.US, "%.3f", total), "fare_data", map("added", 0, "per_km", last.perKm,
                                "price", total, "price_per_km", last.pricePerKm, "total_amount", total, "wagon_cut", 0, "weight", 0, "wt", 0)));
            }
            return map("success", true, "fare_data", fareData);
        });
        routes.put("fare_details", r -> {
            List<Object> data = list();
            fares.forEach((model, bands) -> {
                List<Object> rows = list();
                for (Band b : bands) rows.add(map("distance", String.valueOf((int) b.km), "price", b.price,
                        "price_per_km", b.pricePerKm, "per_km", String.valueOf((int) b.perKm)));
                data.add(map("id", model, "fare_details", rows));
            });
            return reply(1, "", data);
        });
        // The cloud function: vehicles free for work are under available_wagon/available/<model>/<vehicle> = {lat, long}.
        routes.put("getNearbyModels", r -> {
            double[] at = {Double.parseDouble(field(r, "lat")), Double.parseDouble(field(r, "long"))};
            List<Map<String, Object>> near = new ArrayList<>();
            for (DataSnapshot model : FirebaseDatabase.getInstance().read("available_wagon/available").getChildren()) {
                if (!field(r, "model").isEmpty() && !field(r, "model").equals(model.getKey())) continue;
                for (DataSnapshot vehicle : model.getChildren()) {
                    double[] p = {((Number) vehicle.child("lat").getValue()).doubleValue(), ((Number) vehicle.child("long").getValue()).doubleValue()};
                    double km = metres(at, p) / 1000;
                    if (km <= reachKm) near.add(map("vehicle_id", Integer.parseInt(vehicle.getKey()), "model_id",
                            Integer.parseInt(model.getKey()), "location", list(p[0], p[1]), "distance", km));
                }
            }
            near.sort(Comparator.comparingDouble(v -> (Double) v.get("distance")));
            return map("success", true, "data", near);
        });
    }

    /** One model's fare, leg by leg, as the comma-joined strings the order wizard splits. */
    private Map<String, Object> modelFare(Request r) {
        List<Band> bands = fares.get(Integer.parseInt(field(r, "model_id")));
        if (bands == null) return map("success", false, "fare_data", null);
        List<String> kms = new ArrayList<>(), legFares = new ArrayList<>();
        double total = 0;
        for (String leg : field(r, "distance").split(",")) {
            double km = Double.parseDouble(leg.isEmpty() || leg.equals("null") ? "0" : leg) / 1000;
            kms.add(String.format(Locale.US, "%.2f", km));
            legFares.add(String.format(Locale.US, "%.3f", fare(bands, km)));
            total += fare(bands, km);
        }
        Band last = bands.get(bands.size() - 1);
        double help = helperFare * Integer.parseInt("0" + field(r, "extra_help_count"));
        return map("success", true, "fare_data", map("model_id", Integer.parseInt(field(r, "model_id")), "distance", String.join(",", kms),
                "fare", String.join(",", legFares), "extra_help", map("fare", help), "pick_and_pay", pickAndPayCharge,
                "fare_data", map("added", 0, "min_km", bands.get(0).km, "per_km", last.perKm, "price", total, "price_per_km", last.pricePerKm,
                        "total_amount", total, "wagon_cut", 0, "weight", 0, "wt", 0),
                "fare_data_extra_help", map("min_hour", 1, "per_hour", 1, "per_hour_price", helperFare, "price", help, "total_amount", help, "wagon_cut", 0)));
    }

    private void orderRoutes() {
        routes.put("add_shipment", r -> order(r, List.of(JsonParser.parseString(field(r, "shipment_details")).getAsJsonObject())));
        routes.put("add_multi_shipment", r -> {
            List<JsonObject> legs = new ArrayList<>();
            for (JsonElement leg : r.json.getAsJsonObject().getAsJsonArray("shipment_details")) legs.add(leg.getAsJsonObject());
            return order(r, legs);
        });
        routes.put("customer_cancel_scheduled", r -> {
            Shipment s = shipment(field(r, "shipment_id"));
            if (s == null || s.scheduledDate == null || !String.valueOf(s.customer).equals(field(r, "customer_id")) || s.status != 9) {
                return reply(0, "No such scheduled shipment", list());
            }
            for (Shipment leg : shipments) if (leg.master == s.id) leg.status = 7;
            s.cancelReason = field(r, "cancelation_reason");
            return reply(1, "Your scheduled shipment is cancelled", list());
        });
        routes.put("get_wallet_balance", r -> {
            User u = byId(r.get("id"));
            return u == null ? reply(0, "Unknown user", list()) : reply(1, "", list(map("balance", u.wallet)));
        });
        routes.put("wallet_payment", r -> {
            User u = byId(field(r, "user_id"));
            Shipment s = shipment(field(r, "shipment_id"));
            if (u == null || s == null || s.customer != u.id) return reply(0, "No such shipment", list());
            if (s.paymentStatus == 2) return reply(0, "This shipment is already paid", list());
            double total = orderTotal(s.id);
            if (u.wallet < total) return reply(0, "Your wallet balance is not enough", list());
            u.wallet -= total;
            transactions.add(new Object[]{u.id, -total, "Shipment " + s.id, new Date(System.currentTimeMillis() + clockAhead)});
            paid(s);
            return reply(1, "Paid from your wallet", list());
        });
        routes.put("payment_input", r -> {
            if (byId(field(r, "id")) == null) return reply(0, "Unknown user", list());
            int id = payments.size() + 1;
            payments.put(id, new Object[]{field(r, "shipment_id"), field(r, "total")});
            return reply(1, "", list(map("url", url + "/knetpayment/page?PaymentID=" + id)));
        });
        // The card page: the card holder's answer comes back to the result page in the query, as KNET sends it.
        routes.put("page", r -> {
            // The real KNET page waits for the card holder to enter a card. This one redirects at
            // once to the result, carrying whatever knetResult holds.
            Object[] payment = payments.get(Integer.parseInt("0" + r.get("PaymentID")));
            if (payment == null) return reply(0, "Unknown payment", list());
            Shipment s = shipment(String.valueOf(payment[0]));
            if (knetResult.equals("CAPTURED") && s != null) paid(s);
            return java.net.URI.create(url + "/knetpayment/result?PaymentID=" + r.get("PaymentID") + "&Result=" + knetResult
                    + "&TrackID=" + payment[0] + "&PostDate=" + new SimpleDateFormat("MMdd", Locale.US).format(new Date()));
        });
        routes.put("result", r -> "<html><body>" + r.get("Result") + "</body></html>");
        routes.put("model_favorite_packages", r -> {
            List<Object> data = list();
            for (Package p : packages) {
                if (String.valueOf(p.user).equals(r.get("id")) && String.valueOf(p.model).equals(r.get("model_id"))) {
                    data.add(map("id", p.id, "item_name", p.name, "value", p.value, "model_id", p.model, "package_type_id", p.typeId,
                            "package_property", p.property, "instructions", p.instructions, "item_count", p.itemCount, "help_count", p.helpCount,
                            "images", p.images.isEmpty() ? list() : Arrays.asList(p.images.split(","))));
                }
            }
            return reply(1, "", data);
        });
        routes.put("add_item_favorites", r -> {
            if (byId(field(r, "id")) == null) return reply(0, "Unknown user", list());
            Package p = new Package();
            p.id = packages.isEmpty() ? 1 : packages.get(packages.size() - 1).id + 1;
            p.user = Integer.parseInt(field(r, "id"));
            p.model = Integer.parseInt(field(r, "model_id"));
            p.name = field(r, "item_name");
            p.value = field(r, "value");
            p.typeId = field(r, "package_type_id");
            p.property = field(r, "package_property");
            p.instructions = field(r, "instructions");
            // The app sends the list as "[url1, url2]".
            p.images = field(r, "images").replaceAll("^\\[|]$", "").replace(", ", ",");
            p.itemCount = Integer.parseInt("0" + field(r, "item_count"));
            p.helpCount = Integer.parseInt("0" + field(r, "help_count"));
            packages.add(p);
            return reply(1, "Package saved", list());
        });
        routes.put("delete_item_favorites", r -> packages.removeIf(p -> String.valueOf(p.id).equals(field(r, "item_id"))
                && String.valueOf(p.user).equals(field(r, "id"))) ? reply(1, "Package deleted", list()) : reply(0, "No such package", list()));
    }

    private void bookingRoutes() {
        routes.put("get_past_shipment", r -> {
            List<Object> data = list();
            for (Shipment s : shipments) {
                if (!String.valueOf(s.customer).equals(r.get("id")) || !List.of(6, 7, 8, 12).contains(s.status)) continue;
                Map<String, Object> row = listing(s);
                row.put("pickedup_at", s.pickedUpAt.isEmpty() ? s.get("date_of_pickup") : s.pickedUpAt);
                data.add(row);
            }
            return reply(1, "", data);
        });
        routes.put("get_shipment_details", r -> {
            Shipment s = shipment(r.get("id"));
            if (s == null) return reply(0, "No such shipment", list());
            Map<String, Object> detail = listing(s);
            detail.putAll(map("receiver_name", s.get("receiver_name"), "receiver_phone", s.get("receiver_phone"),
                    "payment_method", s.get("payment_method"), "cancellation_reason", s.cancelReason == null ? "" : s.cancelReason,
                    "model_id", s.model, "pickup_address", s.get("pickup_address"), "drop_address", s.get("drop_address"),
                    "scheduled_date", s.scheduledDate == null ? "" : s.scheduledDate + " " + time12(s.scheduledTime),
                    "payment_status", s.paymentStatus, "item_count", Integer.parseInt("0" + s.get("item_count")),
                    "pick_pay", Integer.parseInt("0" + s.get("pick_pay")), "pick_pay_amount", Double.parseDouble("0" + s.get("pick_pay_amount")),
                    "pick_pay_charge", Double.parseDouble("0" + s.get("pick_pay_charge"))));
            List<Object> drivers = list();
            if (s.driver != null) drivers.add(map("id", s.driver.id, "name", s.driver.name, "image", s.driver.image,
                    "mobile", s.driver.mobile, "country_code", s.driver.countryCode, "rating", s.rating));
            List<Object> images = list();
            if (s.request.has("images")) for (JsonElement image : s.request.getAsJsonArray("images")) images.add(image.getAsString());
            return reply(1, "", list(map("shipment_details", list(detail), "item_details", list(map("name", s.item,
                    "value", Double.parseDouble("0" + s.get("shipment_package_value")), "instruction", s.get("shipment_package_instruction"),
                    "package_type_id", Integer.parseInt("0" + s.get("shipment_package_type_id")), "package_property", s.get("shipment_package_property_id"))),
                    "driver_details", drivers, "item_images", images)));
        });
        routes.put("post_rating", r -> {
            Shipment s = shipment(field(r, "shipment_id"));
            if (s == null || s.driver == null || !String.valueOf(s.driver.id).equals(field(r, "driver_id"))
                    || !String.valueOf(s.customer).equals(field(r, "id"))) return reply(0, "No such shipment", list());
            s.rating = (int) Double.parseDouble(field(r, "rating"));
            s.ratingComment = field(r, "comment");
            return reply(1, "Thank you for your rating", list());
        });
        routes.put("customer_reschedule_shipment", r -> {
            Shipment s = shipment(field(r, "scheduled_shipment_id"));
            if (s == null || s.status != 9 || !String.valueOf(s.customer).equals(field(r, "customer_id"))) return reply(0, "No such scheduled shipment", list());
            for (Shipment leg : shipments) {
                if (leg.master != s.master) continue;
                leg.scheduledDate = field(r, "scheduled_date");
                leg.scheduledTime = field(r, "scheduled_time");
            }
            return reply(1, "Your shipment is rescheduled", list(map("shipment_id", s.id)));
        });
        // A past order again: its legs as a new order, for now or for the date and time sent.
        routes.put("reorder_shipment", r -> {
            Shipment s = shipment(field(r, "shipment_id"));
            if (s == null || !String.valueOf(s.customer).equals(field(r, "customer_id"))) return reply(0, "No such shipment", list());
            List<JsonObject> legs = new ArrayList<>();
            for (Shipment leg : shipments) {
                if (leg.master != s.master) continue;
                JsonObject copy = leg.request.deepCopy();
                boolean later = !field(r, "scheduled_date").isEmpty();
                copy.addProperty("scheduled", later ? 1 : 0);
                copy.addProperty("scheduled_date", field(r, "scheduled_date"));
                copy.addProperty("scheduled_time", field(r, "scheduled_time"));
                copy.addProperty("device_info", field(r, "device_info"));
                legs.add(copy);
            }
            Map<String, Object> booked = order(r, legs);
            booked.put("message", "Your shipment is booked again");
            return booked;
        });
    }

    /** What the booking lists show of a shipment. */
    private Map<String, Object> listing(Shipment s) {
        double total = orderTotal(s.master);
        Map<String, Object> listing = map("shipment_id", s.id, "item", s.item, "fare", s.fare, "master_flag", Integer.parseInt("0" + s.get("master_flag")),
                "payable_flag", !s.get("payable_flag").equals("false"), "total_shipment_fare", total, "status", s.status,
                "polyline", s.get("shipment_polyline"), "pickup_latitude", s.get("pickup_latitude"), "pickup_longitude", s.get("pickup_longitude"),
                "drop_latitude", s.get("drop_latitude"), "drop_longitude", s.get("drop_longitude"));
        listing.putAll(label(s));
        return listing;
    }

    /** The label of a leg of a multi-drop order, in English and Arabic, as the booking lists and the live record show it. */
    static Map<String, Object> label(Shipment s) {
        return map("shipment_label", s.master == s.id ? "" : "Part of order " + s.master, "shipment_label_ar", s.master == s.id ? "" : "جزء من الطلب " + s.master);
    }

    /** "HH:mm:ss" as the app lists it, "hh:mm aa". */
    static String time12(String time) {
        try {
            return new SimpleDateFormat("hh:mm aa", Locale.US).format(new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time));
        } catch (java.text.ParseException e) {
            return time;
        }
    }

    /** What an order costs: the fares of the legs under the master shipment [master]. */
    double orderTotal(int master) {
        double total = 0;
        for (Shipment leg : shipments) if (leg.master == master) total += leg.fare;
        return total;
    }

    /** The legs of the order under [s] are paid, on the server and in their live records. */
    private void paid(Shipment s) {
        for (Shipment leg : shipments) {
            if (leg.master != s.id) continue;
            leg.paymentStatus = 2;
            if (leg.scheduledDate == null) firebaseRecord(leg).child("payment_status").setValue(2);
        }
    }

    /** The shipment's record in the Firebase stand-in, which the app's live screens read. */
    static DatabaseReference firebaseRecord(Shipment s) {
        return FirebaseDatabase.getInstance().getReference("shipments/customer/" + s.customer + "/" + s.id);
    }

    Shipment shipment(String id) {
        for (Shipment s : shipments) if (String.valueOf(s.id).equals(id)) return s;
        return null;
    }

    /** Stores each leg; an order for now also goes to Firebase with status 1, as the server's record does. */
    private Map<String, Object> order(Request r, List<JsonObject> legs) {
        JsonObject first = legs.get(0);
        User u = byId(first.get("customer_id").getAsString());
        if (u == null) return reply(0, "Unknown customer", list());
        List<Object> data = list();
        int master = 0;
        for (JsonObject leg : legs) {
            Shipment s = new Shipment();
            s.id = shipments.isEmpty() ? 1001 : shipments.get(shipments.size() - 1).id + 1;
            s.master = master == 0 ? s.id : master;
            master = s.master;
            s.customer = u.id;
            s.otp = 1000 + random.nextInt(9000);
            s.request = leg;
            s.model = leg.get("model_id").getAsInt();
            s.fare = leg.has("total") ? leg.get("total").getAsDouble() : 0;
            s.item = leg.has("shipment_package_name") ? leg.get("shipment_package_name").getAsString() : "";
            if (leg.has("scheduled") && leg.get("scheduled").getAsInt() == 1) {
                s.status = 9;
                s.scheduledDate = leg.get("scheduled_date").getAsString();
                s.scheduledTime = leg.get("scheduled_time").getAsString();
            } else {
                s.status = 1;
                Map<String, Object> record = gson.fromJson(leg, Map.class);
                record.putAll(map("shipment_id", s.id, "shipment_otp", s.otp, "status", 1, "payment_status", 0));
                record.putAll(label(s));
                firebaseRecord(s).setValue(record);
            }
            shipments.add(s);
            data.add(map("shipment_id", s.id, "shipment_otp", s.otp));
        }
        return reply(1, "Your shipment is booked", data);
    }

    private Map<String, Object> profile(Request r, boolean business) {
        User u = byId(r.get("id"));
        if (u == null || (u.type == 2) != business) return reply(0, "Unknown user", list());
        Map<String, Object> detail = map("name", u.name, "email", u.email, "customer_image", u.image, "mobile_code", u.mobile,
                "rating", u.rating);
        if (business) {
            detail.put("company", u.company);
            detail.put("wagon_international_phone_request", u.internationalRequest);
        }
        return reply(1, "", list(map("customer_details", list(detail))));
    }

    static double fare(List<Band> bands, double km) {
        for (Band b : bands) if (km <= b.km) return b.price;
        Band last = bands.get(bands.size() - 1);
        return last.price + Math.ceil((km - last.km) / last.perKm) * last.pricePerKm;
    }

    static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Great-circle distance. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Inside the service area, the polygon under bounds in the Firebase stand-in. */
    static boolean inServiceArea(double[] p) {
        List<double[]> corners = new ArrayList<>();
        for (DataSnapshot c : FirebaseDatabase.getInstance().read("bounds").getChildren()) {
            corners.add(new double[]{((Number) c.child("lat").getValue()).doubleValue(), ((Number) c.child("lng").getValue()).doubleValue()});
        }
        boolean inside = false;
        for (int i = 0, j = corners.size() - 1; i < corners.size(); j = i++) {
            double[] a = corners.get(i), b = corners.get(j);
            if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) inside = !inside;
        }
        return inside;
    }

    /** The encoded polyline format: each coordinate as a zigzag delta in 1e-5 degrees, in 5-bit groups. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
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
        // Any PUT, to any path, is stored without any signature being checked, unlike S3, which
        // refuses unsigned writes to a private bucket. A GET of a path never PUT falls through to
        // the routes and gets a JSON 404, where S3 answers a missing key with an XML error.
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
            if (result instanceof java.net.URI) {
                exchange.getResponseHeaders().add("Location", result.toString());
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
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
        // A stored file is returned with no Content-Type, unlike S3, which returns the type given
        // at upload.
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
