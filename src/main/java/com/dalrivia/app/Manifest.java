/*
 * Custom permission names scoped to this app's package, kept as string constants.
 */
package com.dalrivia.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalrivia.app.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.dalrivia.app.permission.JPUSH_MESSAGE";
    }
}
