package com.ixtavia.chocoquiz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
