package com.jalnodex.wkdz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
