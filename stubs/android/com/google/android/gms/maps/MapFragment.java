// Stand-in for the Google Maps Android API MapFragment (play-services-maps), a framework
// Fragment: an empty view that hands out a GoogleMap keeping what the app puts on it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private final MapReady ready = new MapReady();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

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
