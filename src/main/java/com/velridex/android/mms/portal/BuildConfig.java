package com.velridex.android.mms.portal;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
