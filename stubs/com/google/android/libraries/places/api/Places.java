// Stand-in for the Places SDK's Places: keeps the API key and hands out a client.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {

    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient() {
        };
    }
}
