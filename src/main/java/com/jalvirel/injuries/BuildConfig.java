package com.jalvirel.injuries;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
