package com.v2.meet.phone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
