/*
 * Holds the app's own permission name as a single string constant.
 */
package com.torvatix.mysignature;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torvatix.mysignature.permission.C2D_MESSAGE";
    }
}
