// Stand-in for DrawRouteMap's DrawMarker: puts a marker with a drawable icon on the map.
package com.ahmadrosid.lib.drawroutemap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DrawMarker {

    public static DrawMarker getInstance(Context context) {
        return new DrawMarker();
    }

    public void draw(GoogleMap map, LatLng location, int resDrawable, String title) {
        map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(resDrawable)).title(title));
    }
}
