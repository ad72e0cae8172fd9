// Stand-in for the backend's wallet and offer payment endpoints, served by the backend stand-in.
package backendstub;

import java.text.SimpleDateFormat;
import java.util.*;

import static backendstub.BackendStub.*;

final class Wallet {
    /** Days of the statement on one page. */
    static final int DAYS_A_PAGE = 10;

    private Wallet() {
    }

    static void serve(BackendStub stub) {
        stub.settings.putAll(Map.of("WALLET_TRANSACTION", true, "min_wallet_rc_amt_nor", 5.0, "min_wallet_rc_amt_bus", 50.0,
                "OTHER_OFFERS", false));
        // A setting by its key; WALLET_TRANSACTION also carries the minimum recharge amounts.
        stub.route("get_app_settings", r -> {
            String key = r.get("key");
            if (!stub.settings.containsKey(key)) return reply(0, "No such setting", list());
            Map<String, Object> setting = map("type", key, "value", stub.settings.get(key));
            if (key.equals("WALLET_TRANSACTION")) {
                setting.put("min_wallet_rc_amt_bus", stub.settings.get("min_wallet_rc_amt_bus"));
                setting.put("min_wallet_rc_amt_nor", stub.settings.get("min_wallet_rc_amt_nor"));
            }
            return reply(1, "", list(setting));
        });
        Set<Integer> credited = new HashSet<>();
        stub.route("recharge_wallet", r -> {
            User u = stub.byId(field(r, "id"));
            double amount = Double.parseDouble("0" + field(r, "recharge_total"));
            if (u == null || amount <= 0) return map("status", 0, "message", "Invalid recharge", "array", list());
            return map("status", 1, "message", "", "array", list(map("url", cardPage(stub, u, amount, "Wallet recharge", null))));
        });
        // The card page of a wallet payment: a paid answer credits the wallet once, then KNET's own page answers.
        stub.route("wallet_page", r -> {
            Object[] payment = stub.payments.get(Integer.parseInt("0" + r.get("PaymentID")));
            if (payment == null) return reply(0, "Unknown payment", list());
            if (stub.knetResult.equals("CAPTURED") && credited.add(Integer.parseInt(r.get("PaymentID")))) {
                User u = (User) payment[2];
                if (payment[4] != null) ((Offer) payment[4]).takenBy.add(u.id);
                credit(stub, u, (Double) payment[1], (String) payment[3]);
            }
            return java.net.URI.create(stub.url + "/knetpayment/page?PaymentID=" + r.get("PaymentID"));
        });
        // A paid offer (OFFER) answers its card page, any other kind is credited at once.
        stub.route("perform_offer_operation", r -> {
            User u = stub.byId(field(r, "user_id"));
            Offer offer = null;
            for (Offer o : stub.offers) if (String.valueOf(o.id).equals(field(r, "offer_id"))) offer = o;
            if (u == null || offer == null) return reply(0, "Unknown offer", list());
            Object none = offer.type.equals("OFFER") ? map() : list();
            if (offer.takenBy.contains(u.id)) return reply(0, "You have already taken this offer", none);
            if (offer.type.equals("OFFER")) return reply(1, "", map("url", cardPage(stub, u, offer.amount, "Offer " + offer.name, offer)));
            offer.takenBy.add(u.id);
            credit(stub, u, offer.amount, "Offer " + offer.name);
            return reply(1, "The offer " + offer.name + " is yours", list());
        });
        // The user's movements, newest first, a group a day; a page holds DAYS_A_PAGE days, the first is page 0.
        stub.route("get_customer_wallet_transaction", r -> {
            List<Object[]> mine = new ArrayList<>();
            for (Object[] t : stub.transactions) if (String.valueOf(t[0]).equals(field(r, "user_id"))) mine.add(0, t);
            mine.sort(Comparator.comparingLong((Object[] t) -> -when(stub, t).getTime()));
            Map<String, List<Object>> days = new LinkedHashMap<>();
            for (Object[] t : mine) {
                days.computeIfAbsent(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(when(stub, t)), d -> list())
                        .add(map("amount", String.format(Locale.US, "%.3f", (Double) t[1]), "reason", t[2],
                                "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(when(stub, t))));
            }
            List<Object> page = list();
            int first = Integer.parseInt("0" + field(r, "page_no")) * DAYS_A_PAGE;
            new ArrayList<>(days.entrySet()).stream().skip(first).limit(DAYS_A_PAGE)
                    .forEach(d -> page.add(map("group", d.getKey(), "transaction", d.getValue())));
            return reply(1, "", page);
        });
    }

    /** A card payment (no shipment) of the user: the address of its card page. */
    private static String cardPage(BackendStub stub, User u, double amount, String label, Offer offer) {
        int id = stub.payments.size() + 1;
        stub.payments.put(id, new Object[]{"0", amount, u, label, offer});
        return stub.url + "/knetpayment/wallet_page?PaymentID=" + id;
    }

    private static void credit(BackendStub stub, User u, double amount, String label) {
        u.wallet += amount;
        // Only a movement of money is logged: a company offer credits nothing.
        if (amount != 0) stub.transactions.add(new Object[]{u.id, amount, label, now(stub)});
    }

    /** When a movement was logged: its fourth field, or today for one logged without it. */
    private static Date when(BackendStub stub, Object[] t) {
        return t.length > 3 ? (Date) t[3] : now(stub);
    }

    private static Date now(BackendStub stub) {
        return new Date(System.currentTimeMillis() + stub.clockAhead);
    }
}
