package com.solreto.Servicios;

/**
 * Explicit apk manifest information, that isn't available in {@link android.content.pm.PackageInfo}
 */
public final class Manifest {

    public static final class permission {

        /**
         * Custom permission string named after this package; it must match the manifest
         * declaration exactly for the check to hold.
         */
        public static final String C2D_MESSAGE = "com.solreto.Servicios.permission.C2D_MESSAGE";
    }
}
