/*
 * Holds the package's C2D_MESSAGE and RECEIVE_ADM_MESSAGE permission names as string constants.
 */
package com.tordavan.agb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tordavan.agb.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.tordavan.agb.permission.RECEIVE_ADM_MESSAGE";
    }
}
