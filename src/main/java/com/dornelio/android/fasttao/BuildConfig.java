package com.dornelio.android.fasttao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
