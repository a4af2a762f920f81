package com.welviren.mkx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
