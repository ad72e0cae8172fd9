// Stand-in for the backend's account endpoints (profile, referral code), served by the backend stand-in.
package backendstub;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static backendstub.BackendStub.field;
import static backendstub.BackendStub.list;
import static backendstub.BackendStub.map;
import static backendstub.BackendStub.reply;

final class Accounts {
    /** What a friend who signs up with a user's code gets, in KWD. */
    static final double REFERRAL_AMOUNT = 2;

    private Accounts() {
    }

    static void serve(BackendStub stub) {
        // This stand-in's referral codes by user id: made on a user's first call and kept after.
        Map<Integer, String> codes = new HashMap<>();
        stub.route("update_profile", r -> {
            BackendStub.User u = stub.byId(field(r, "id"));
            if (u == null) return reply(0, "Unknown user", list());
            u.name = field(r, "name");
            u.email = field(r, "email");
            u.image = field(r, "customer_image");
            return reply(1, "Profile updated", list(map("customer_details", list(map("name", u.name, "email", u.email,
                    "customer_image", u.image, "mobile_code", u.mobile, "rating", u.rating)))));
        });
        // The code is the first four letters of the name at the first call (padded with the app's name) and the user id.
        stub.route("create_referral_code", r -> {
            BackendStub.User u = stub.byId(field(r, "customer_id"));
            if (u == null) return reply(0, "Unknown user", list());
            String code = codes.computeIfAbsent(u.id, id ->
                    (u.name.replaceAll("[^A-Za-z]", "") + "TALMETO").substring(0, 4).toUpperCase(Locale.US) + (1000 + id));
            return reply(1, "", list(map("referral_code", code, "referral_amount", REFERRAL_AMOUNT, "referral_text",
                    String.format(Locale.US, "Sign up with %s and get %.3f KWD", code, REFERRAL_AMOUNT))));
        });
    }
}
