/*
 * Holds the app's custom permission names as string constants, each prefixed with the app package.
 */
package com.jalrilix.ginRummy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalrilix.ginRummy.permission.C2D_MESSAGE";
        public static final String PAYMENT_BROADCAST_PERMISSION = "com.jalrilix.ginRummy.PAYMENT_BROADCAST_PERMISSION";
    }
}
