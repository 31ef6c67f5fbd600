/*
 * Holds the app's custom cloud-to-device message permission name as a constant.
 */
package me.frend.wordswipe;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="me.frend.wordswipe.permission.C2D_MESSAGE";
    }
}
