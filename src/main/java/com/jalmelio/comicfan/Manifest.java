/*
 * Exposes one custom permission name string as a compile-time constant.
 */
package com.jalmelio.comicfan;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.jalmelio.comicfan.permission.C2D_MESSAGE";
    }
}
