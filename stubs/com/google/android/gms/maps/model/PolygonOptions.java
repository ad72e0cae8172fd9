// Stand-in for Play services maps' PolygonOptions: the corners and look of a closed shape to add.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the points reach Polygon here; width, colours and geodesic are kept but dropped.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float strokeWidth = 10f;
    private int strokeColor = 0xFF000000;
    private int fillColor;
    private boolean geodesic;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
