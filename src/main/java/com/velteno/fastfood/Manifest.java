/*
 * Exposes the package's custom permission name as a compile-time constant.
 */
package com.velteno.fastfood;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velteno.fastfood.permission.C2D_MESSAGE";
    }
}
