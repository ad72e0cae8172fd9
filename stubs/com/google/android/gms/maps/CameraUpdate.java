// Stand-in for Play services maps' CameraUpdate: a camera move to a point, a point and zoom, or a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a view of the given size. A box is fitted inside the view less the padding. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) return new CameraPosition(target, zoom != null ? zoom : current.zoom);
        double spanX = Projection.mercatorX(bounds.northeast.longitude) - Projection.mercatorX(bounds.southwest.longitude);
        double spanY = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
        double fitX = Math.max(1, width - 2 * padding) / (256.0 * Math.max(spanX, 1e-9));
        double fitY = Math.max(1, height - 2 * padding) / (256.0 * Math.max(spanY, 1e-9));
        return new CameraPosition(bounds.getCenter(), (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2)));
    }
}
