package com.quavalix.shadows;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
