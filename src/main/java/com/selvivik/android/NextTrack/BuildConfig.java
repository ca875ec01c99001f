package com.selvivik.android.NextTrack;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
