// Stand-in for Play services maps' PolylineOptions: the points and look of a line to add.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Polyline here takes only points and colour; width and geodesic are dropped.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xFF000000;
    private boolean geodesic;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
