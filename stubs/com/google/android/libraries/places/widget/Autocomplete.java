// Stand-in for the Places SDK's Autocomplete: the intent that opens the search screen, and the place read back from its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public class Autocomplete {

    static final String EXTRA_COUNTRY = "places_country";
    static final String EXTRA_ID = "places_id";
    static final String EXTRA_NAME = "places_name";
    static final String EXTRA_ADDRESS = "places_address";
    static final String EXTRA_LAT = "places_lat";
    static final String EXTRA_LNG = "places_lng";

    public static class IntentBuilder {
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        /** Limits the results to one country, by its two-letter code. */
        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(EXTRA_COUNTRY, country);
        }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
    }
}
