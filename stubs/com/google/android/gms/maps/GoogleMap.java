// Stand-in for Play services maps' GoogleMap, which needs Play services to render: keeps the markers, lines, shapes, camera and listeners the app sets, and moves the camera on request.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f, maxZoom = 21f;
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private Runnable animation;
    private CancelableCallback animationCallback;

    /** Made by SupportMapFragment; view is the map's view, whose size the camera and projection use. */
    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    /** Jumps at once; the move listener hears it now and the idle listener once the main thread is free. */
    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (idleListener != null) idleListener.onCameraIdle();
            }
        });
    }

    /** Arrives after durationMs: then the move listener, the callback's onFinish and the idle listener run, in that order. A later camera move cancels it. */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        animationCallback = callback;
        animation = new Runnable() {
            @Override
            public void run() {
                animation = null;
                animationCallback = null;
                setCamera(update);
                if (callback != null) callback.onFinish();
                if (idleListener != null) idleListener.onCameraIdle();
            }
        };
        handler.postDelayed(animation, durationMs);
    }

    private void setCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight());
        camera = new CameraPosition(next.target, Math.max(minZoom, Math.min(maxZoom, next.zoom)));
        if (moveListener != null) moveListener.onCameraMove();
    }

    private void cancelAnimation() {
        if (animation == null) return;
        handler.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null) callback.onCancel();
    }

    /** Test hook: the markers on the map. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Test hook: the lines on the map. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** Test hook: the shapes on the map. */
    public List<Polygon> getPolygons() {
        return polygons;
    }
}
