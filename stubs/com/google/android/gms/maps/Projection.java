// Stand-in for Play services maps' Projection: converts between map points and view pixels with the Web Mercator projection at the current camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double size = worldSize(camera.zoom);
        double x = (mercatorX(location.longitude) - mercatorX(camera.target.longitude)) * size + width / 2.0;
        double y = (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * size + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(camera.zoom);
        double x = mercatorX(camera.target.longitude) + (point.x - width / 2.0) / size;
        double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    /** Width in pixels of the whole world at this zoom. */
    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    /** 0 at longitude -180, 1 at +180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the top of the world, 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
