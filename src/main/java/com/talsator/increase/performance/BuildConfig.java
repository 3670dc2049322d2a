package com.talsator.increase.performance;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
