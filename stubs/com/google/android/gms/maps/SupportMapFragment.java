// Stand-in for Play services maps' SupportMapFragment: a plain map-coloured view whose GoogleMap is handed to getMapAsync callers once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4DA);
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handOut();
    }

    /** The callback runs on the main thread once the map's view has been made. */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null) handOut();
    }

    private void handOut() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> ready = new ArrayList<>(waiting);
                waiting.clear();
                for (OnMapReadyCallback callback : ready) callback.onMapReady(map);
            }
        });
    }
}
