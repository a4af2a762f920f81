/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.welviren.mkx;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.welviren.mkx.permission.JPUSH_MESSAGE";
    }
}
