/*
 * Holds custom permission name strings as constants in a nested permission class.
 */
package galnenix.com.smk.speedapp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "galnenix.com.smk.speedapp.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE = "com.maret.maps.permission.MAPS_RECEIVE";
    }
}
