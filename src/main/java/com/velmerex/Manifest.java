/*
 * Exposes one custom permission name as a static string constant.
 */
package com.velmerex;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.japins.permission.MIPUSH_RECEIVE";
    }
}
