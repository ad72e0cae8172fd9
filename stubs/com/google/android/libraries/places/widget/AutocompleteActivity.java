// Stand-in for the Places SDK's search screen: a text field whose text is looked up with the device's Geocoder, and a list of the addresses found; picking one returns it.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the typed text with the device's Geocoder, up to five results per change, lists those
 * matching the country, and returns the tapped one; the Places SDK's own screen asks the Places
 * service instead.
 */
public class AutocompleteActivity extends Activity {

    private final List<Address> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);
        geocoder = new Geocoder(this);
        EditText query = new EditText(this);
        query.setHint("Search");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(list);
        setContentView(root);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                found.clear();
                adapter.clear();
                String text = s.toString().trim();
                if (text.isEmpty()) return;
                if (Build.VERSION.SDK_INT >= 33) {
                    geocoder.getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(final List<Address> addresses) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    show(addresses, country);
                                }
                            });
                        }
                    });
                } else {
                    try {
                        show(geocoder.getFromLocationName(text, 5), country);
                    } catch (IOException ignored) {
                        // No geocoder answer leaves the list empty.
                    }
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address a = found.get(position);
                // The id is latitude and longitude joined by a comma, not a Places id as the SDK
                // gives; the name falls back to the first address line.
                setResult(RESULT_OK, new Intent()
                        .putExtra(Autocomplete.EXTRA_ID, a.getLatitude() + "," + a.getLongitude())
                        .putExtra(Autocomplete.EXTRA_NAME, a.getFeatureName() != null ? a.getFeatureName() : label(a))
                        .putExtra(Autocomplete.EXTRA_ADDRESS, label(a))
                        .putExtra(Autocomplete.EXTRA_LAT, a.getLatitude())
                        .putExtra(Autocomplete.EXTRA_LNG, a.getLongitude()));
                finish();
            }
        });
    }

    private void show(List<Address> addresses, String country) {
        found.clear();
        adapter.clear();
        for (Address a : addresses) {
            if (country != null && a.getCountryCode() != null && !country.equalsIgnoreCase(a.getCountryCode())) continue;
            found.add(a);
            adapter.add(label(a));
        }
    }

    private static String label(Address a) {
        return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
    }
}
