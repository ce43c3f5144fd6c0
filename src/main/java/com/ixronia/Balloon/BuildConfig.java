package com.ixronia.Balloon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
