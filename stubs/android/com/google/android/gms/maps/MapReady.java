// Part of the Google Maps stand-in (play-services-maps): the map of one map fragment, handed out
// once the fragment has its view.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

final class MapReady {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    /** Until the fragment has its view, the callback waits. */
    void getMapAsync(OnMapReadyCallback callback, boolean hasView) {
        if (hasView) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    void viewCreated() {
        for (OnMapReadyCallback callback : pending) {
            callback.onMapReady(map);
        }
        pending.clear();
    }
}
