/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.jalvirel.injuries;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.jalvirel.injuries.permission.JPUSH_MESSAGE";
    }
}
