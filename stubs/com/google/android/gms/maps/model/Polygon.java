// Stand-in for Play services maps' Polygon: a closed shape kept by the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
