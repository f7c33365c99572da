/*
 * Generated constants that hold the app's custom permission and permission-group names, so code
 * can use them without literal strings.
 */
package com.skt.skaf.OA00199800;

public final class Manifest {
    public static final class permission {
        public static final String AOM_RECEIVE="com.skt.aom.permission.AOM_RECEIVE";
        public static final String AOM_SEND="com.skt.aom.permission.AOM_SEND";
    }
    public static final class permission_group {
        public static final String group="aom.permission.group";
    }
}
