package com.yy.androidlib.widget;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
