/*
 * Holds the app's custom cloud-to-device push message permission name as a constant.
 */
package vn.soldenex.gamehawk;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "vn.soldenex.gamehawk.permission.C2D_MESSAGE";
    }
}
