package com.normeza;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
