/*
 * Holds the app-specific name of the MAPS_RECEIVE permission as a string constant.
 */
package com.torbenix.numafitversiontwo;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.torbenix.numafitversiontwo.permission.MAPS_RECEIVE";
    }
}
