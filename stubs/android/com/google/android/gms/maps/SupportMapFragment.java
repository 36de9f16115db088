// Stand-in for the Google Maps Android API SupportMapFragment (play-services-maps): an empty view
// that hands out a GoogleMap keeping what the app puts on it. Nothing is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final MapReady ready = new MapReady();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ready.viewCreated();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        ready.getMapAsync(callback, getView() != null);
    }
}
