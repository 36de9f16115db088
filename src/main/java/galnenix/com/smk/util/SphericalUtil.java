package galnenix.com.smk.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle geometry on a sphere the size of the earth.
 */
public class SphericalUtil {

    private static final double EARTH_RADIUS = 6371009;

    /**
     * The point reached by going distance metres from "from" with the given heading, in degrees
     * clockwise from north. Longitude is returned in [-180, 180).
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(bearing);
        double dLng = Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat1), Math.cos(angle) - Math.sin(lat1) * sinLat2);
        double lng = from.longitude + Math.toDegrees(dLng);
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        return new LatLng(Math.toDegrees(Math.asin(sinLat2)), lng);
    }
}
