package com.velvoria.gridapps;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
