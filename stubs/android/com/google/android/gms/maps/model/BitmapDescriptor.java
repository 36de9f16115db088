// Stand-in for the Google Maps Android API BitmapDescriptor (play-services-maps): a marker image,
// on a map that draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
