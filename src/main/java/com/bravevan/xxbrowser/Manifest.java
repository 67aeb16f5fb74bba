/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.bravevan.xxbrowser;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.bravevan.xxbrowser.permission.C2D_MESSAGE";
    }
}
