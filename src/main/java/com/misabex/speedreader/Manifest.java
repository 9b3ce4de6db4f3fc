package com.misabex.speedreader;

/**
 * Permission name constants. C2D_MESSAGE follows the package plus ".permission.C2D_MESSAGE"
 * pattern described below, which keeps it unique.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission Set the name of your application's permission.
         * <p>
         * <p>
         * Note: To avoid potential conflicts with other application's using C2DM, it is important that the permission name for the application is unique.
         * A good practice is to use a permission name that incorporate the application's package name.
         * In particular, assuming an application package namne of com.domainname.myapp.
         * The application should have been defined with a permission called com.domainname.myapp.permission.C2D_MESSAGE
         */

        public static final String C2D_MESSAGE = "com.example.speedreader.permission.C2D_MESSAGE";
    }

}
