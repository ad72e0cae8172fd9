// Stand-in for the PACI Kuwait address portal (token and SearchAdvance), served by the backend stand-in.
package backendstub;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backendstub.BackendStub.field;
import static backendstub.BackendStub.list;
import static backendstub.BackendStub.map;

final class PaciPortal {
    /** The portal's levels, as featuretype names them and as its result fields are prefixed. */
    private static final List<String> LEVELS = List.of("Governorate", "Neighborhood", "Block", "Street");
    /** Streets of Kuwait: governorate, area, block and street, each in English then Arabic, then the street's latitude and longitude. */
    private static final String[][] STREETS = {
            {"Capital", "العاصمة", "Sharq", "شرق", "Block 2", "قطعة 2", "Ahmad Al Jaber Street", "شارع أحمد الجابر", "29.3790", "47.9900"},
            {"Capital", "العاصمة", "Sharq", "شرق", "Block 2", "قطعة 2", "Khalid Bin Al Waleed Street", "شارع خالد بن الوليد", "29.3760", "47.9930"},
            {"Capital", "العاصمة", "Dasman", "دسمان", "Block 1", "قطعة 1", "Arabian Gulf Street", "شارع الخليج العربي", "29.3900", "48.0030"},
            {"Hawalli", "حولي", "Salmiya", "السالمية", "Block 5", "قطعة 5", "Salem Al Mubarak Street", "شارع سالم المبارك", "29.3372", "48.0756"},
            {"Hawalli", "حولي", "Salmiya", "السالمية", "Block 10", "قطعة 10", "Baghdad Street", "شارع بغداد", "29.3330", "48.0680"},
            {"Hawalli", "حولي", "Jabriya", "الجابرية", "Block 4", "قطعة 4", "Street 101", "شارع 101", "29.3220", "48.0270"},
            {"Farwaniya", "الفروانية", "Khaitan", "خيطان", "Block 3", "قطعة 3", "Street 20", "شارع 20", "29.2830", "47.9720"},
            {"Ahmadi", "الأحمدي", "Fintas", "الفنطاس", "Block 2", "قطعة 2", "Street 1", "شارع 1", "29.1730", "48.1220"},
    };

    /** Issued tokens, with the time (ms) each runs out. */
    private final Map<String, Long> tokens = new HashMap<>();

    private PaciPortal() {
    }

    static void serve(BackendStub stub) {
        PaciPortal portal = new PaciPortal();
        stub.route("generateToken", portal::generateToken);
        stub.route("SearchAdvance", portal::searchAdvance);
    }

    /** A token good for "expiration" minutes (60 when not given). */
    private Object generateToken(BackendStub.Request r) {
        String token = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + Long.parseLong(field(r, "expiration").isEmpty() ? "60" : field(r, "expiration")) * 60000;
        tokens.put(token, expires);
        return map("token", token, "expires", expires, "ssl", true);
    }

    /** The distinct features of the featuretype level among the streets inside the extent that match the filters given. */
    private Object searchAdvance(BackendStub.Request r) {
        Long expires = tokens.get(r.get("token"));
        if (expires == null || expires < System.currentTimeMillis()) return error(498, "Invalid token.");
        int level = LEVELS.indexOf(r.get("featuretype"));
        if (level < 0) return error(400, "Unknown featuretype " + r.get("featuretype"));
        String[] filters = {r.get("Governorate"), r.get("neighborhood"), r.get("block"), r.get("street")};
        Map<String, List<String[]>> features = new LinkedHashMap<>();
        for (String[] s : STREETS) {
            double lat = Double.parseDouble(s[8]), lng = Double.parseDouble(s[9]);
            boolean inside = lng >= Double.parseDouble(r.get("xmin")) && lng <= Double.parseDouble(r.get("xmax"))
                    && lat >= Double.parseDouble(r.get("ymin")) && lat <= Double.parseDouble(r.get("ymax"));
            for (int i = 0; i < LEVELS.size(); i++) inside &= named(filters[i], s, i);
            if (inside) features.computeIfAbsent(String.join("/", List.of(s).subList(0, 2 * level + 1)), k -> new ArrayList<>()).add(s);
        }
        List<Object> result = list();
        features.forEach((id, streets) -> result.add(feature(id, streets, level)));
        return map("IsSuccessful", true, "Result", result, "RequestTime", Instant.now().toString());
    }

    /** An empty filter takes every street; a block is named by its number too. */
    private static boolean named(String filter, String[] s, int level) {
        return filter.isEmpty() || filter.equals(s[2 * level]) || filter.equals(s[2 * level + 1])
                || level == 2 && filter.equals(s[4].substring("Block ".length()));
    }

    /** One feature: its names and those of the levels above it, and the centre of its streets. */
    private static Map<String, Object> feature(String id, List<String[]> streets, int level) {
        String[] s = streets.get(0);
        Map<String, Object> f = map("ID", id, "ResultSource", "PACI", "FeatureType", LEVELS.get(level),
                "TitleEnglish", s[2 * level], "TitleArabic", s[2 * level + 1]);
        List<String> detailsEnglish = new ArrayList<>(), detailsArabic = new ArrayList<>();
        for (int i = 0; i <= level; i++) {
            f.put(LEVELS.get(i) + "English", s[2 * i]);
            f.put(LEVELS.get(i) + "Arabic", s[2 * i + 1]);
            if (i < level) {
                detailsEnglish.add(0, s[2 * i]);
                detailsArabic.add(0, s[2 * i + 1]);
            }
        }
        f.put("DetailsEnglish", String.join(", ", detailsEnglish));
        f.put("DetailsArabic", String.join("، ", detailsArabic));
        f.put("X", streets.stream().mapToDouble(x -> Double.parseDouble(x[9])).average().getAsDouble());
        f.put("Y", streets.stream().mapToDouble(x -> Double.parseDouble(x[8])).average().getAsDouble());
        return f;
    }

    private static Map<String, Object> error(int code, String message) {
        return map("error", map("code", code, "message", message, "details", list()));
    }
}
