package com.ralrenor.enTCPanda;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
