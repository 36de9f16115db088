// Stand-in for the Google Maps Android API CameraUpdate (play-services-maps): where to look, on a
// map that draws nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
