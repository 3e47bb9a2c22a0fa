/*
 * Holds the app's cloud-message permission name as a string constant.
 */
package com.norvoro.electrodrum;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvoro.electrodrum.permission.C2D_MESSAGE";
    }
}
