package com.lormevel.sdk.utils;

import android.util.Log;

/**
 * Log levels in rising order; each maps to the android.util.Log priority it writes with.
 * SUPRESS writes nothing.
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT), SUPRESS(8);

    final int androidLogLevel;

    LogLevel(int androidLogLevel) {
        this.androidLogLevel = androidLogLevel;
    }
}
