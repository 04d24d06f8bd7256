package com.lormevel.sdk.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Writes SDK logs to android.util.Log with the SDK tag, dropping messages below the current
 * level. lockLogLevel freezes the level; warnInProduction writes even when logs are suppressed.
 */
public class Logger implements ILogger {
    public LogLevel logLevel = LogLevel.INFO;
    public boolean logLevelLocked = false;

    @Override
    public void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment) {
        if (logLevelLocked) {
            return;
        }
        this.logLevel = logLevel;
    }

    @Override
    public void setLogLevelString(String logLevelString, boolean isProductionEnvironment) {
        if (SDKStringUtil.isNullOrEmpty(logLevelString)) {
            return;
        }
        try {
            setLogLevel(LogLevel.valueOf(logLevelString.toUpperCase(Locale.US)), isProductionEnvironment);
        } catch (IllegalArgumentException e) {
            error("Malformed logLevel '%s', falling back to '%s'", logLevelString, logLevel);
        }
    }

    @Override
    public void lockLogLevel() {
        logLevelLocked = true;
    }

    @Override
    public void verbose(String message, Object... parameters) {
        log(LogLevel.VERBOSE, message, parameters);
    }

    @Override
    public void debug(String message, Object... parameters) {
        log(LogLevel.DEBUG, message, parameters);
    }

    @Override
    public void info(String message, Object... parameters) {
        log(LogLevel.INFO, message, parameters);
    }

    @Override
    public void warn(String message, Object... parameters) {
        log(LogLevel.WARN, message, parameters);
    }

    @Override
    public void warnInProduction(String message, Object... parameters) {
        Log.w(SDKConstant.GAME_LOG_TAG, format(message, parameters));
    }

    @Override
    public void error(String message, Object... parameters) {
        log(LogLevel.ERROR, message, parameters);
    }

    @Override
    public void Assert(String message, Object... parameters) {
        log(LogLevel.ASSERT, message, parameters);
    }

    public boolean isLoggable(LogLevel level) {
        return level != LogLevel.SUPRESS && level.androidLogLevel >= logLevel.androidLogLevel;
    }

    void log(LogLevel level, String message, Object... parameters) {
        if (isLoggable(level)) {
            Log.println(level.androidLogLevel, SDKConstant.GAME_LOG_TAG, format(message, parameters));
        }
    }

    static String format(String message, Object... parameters) {
        try {
            return String.format(Locale.US, message, parameters);
        } catch (Exception e) {
            return message;
        }
    }
}
