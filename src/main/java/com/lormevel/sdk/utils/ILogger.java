/*
 * Logger contract with one method per severity taking a message and format parameters, plus calls
 * that set the level by value or string, aware of production mode, or lock it.
 */
package com.lormevel.sdk.utils;

public interface ILogger {
    void Assert(String message, Object... parameters);

    void debug(String message, Object... parameters);

    void error(String message, Object... parameters);

    void info(String message, Object... parameters);

    void lockLogLevel();

    void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment);

    void setLogLevelString(String logLevelString, boolean isProductionEnvironment);

    void verbose(String message, Object... parameters);

    void warn(String message, Object... parameters);

    void warnInProduction(String message, Object... parameters);
}
