// Stand-in for the backend's live-trip endpoints (ongoing list, fare of a shipment, cancel, move to scheduled), served by the backend stand-in.
package backendstub;


import java.util.*;

import static backendstub.BackendStub.*;

final class Trips {
    /** Statuses of a shipment on its way: placed, driver found, picked up, moving, arriving; 10 is no driver found. */
    static final List<Integer> LIVE = List.of(1, 2, 3, 4, 5, 10);

    private Trips() {
    }

    static void serve(BackendStub stub) {
        // The caller's live shipments, known by the bearer token.
        stub.route("get_ongoing_shipment", r -> {
            List<Object> data = list();
            for (User u : stub.users) {
                if (!u.token.equals(r.token)) continue;
                for (Shipment s : stub.shipments) {
                    if (s.customer == u.id && s.scheduledDate == null && LIVE.contains(s.status)) {
                        data.add(map("shipment_id", s.id, "status", s.status, "payment_status", s.paymentStatus, "total", s.fare));
                    }
                }
            }
            return reply(1, "", data);
        });
        // What the order of a shipment costs: its legs' fares, as wallet_payment takes them.
        stub.route("get_shipment_fare_on_shipment_id", r -> {
            Shipment s = stub.shipment(field(r, "shipment_id"));
            if (s == null) return reply(0, "No such shipment", list());
            return reply(1, "", list(map("total_fare", stub.orderTotal(s.id))));
        });
        stub.route("canceled_by_customer", r -> {
            Shipment s = stub.shipment(field(r, "shipment_id"));
            if (s == null || !String.valueOf(s.customer).equals(field(r, "customer_id")) || !LIVE.contains(s.status)) {
                return reply(0, "No such live shipment", list());
            }
            // The whole order goes: each of its legs still on its way.
            for (Shipment leg : stub.shipments) {
                if (leg.master != s.master || !LIVE.contains(leg.status)) continue;
                leg.status = 7;
                leg.cancelReason = "Cancelled by customer";
                BackendStub.firebaseRecord(leg).child("status").setValue(7);
            }
            return reply(1, "Your shipment is cancelled", list());
        });
        // A shipment no driver took (10) waits for the date and time sent, with the scheduled ones.
        stub.route("move_to_scheduled", r -> {
            Shipment s = stub.shipment(field(r, "shipment_id"));
            if (s == null || !String.valueOf(s.customer).equals(field(r, "customer_id")) || s.status != 10 || field(r, "scheduled_date").isEmpty()) {
                return reply(0, "No such shipment waiting for a driver", list());
            }
            s.status = 9;
            s.scheduledDate = field(r, "scheduled_date");
            s.scheduledTime = field(r, "scheduled_time");
            BackendStub.firebaseRecord(s).child("status").setValue(9);
            return reply(1, "Your shipment is scheduled", list());
        });
    }
}
