/*
 * Static forwarders onto android.util.Log at debug, info and error level, which pass the tag,
 * message and throwable unchanged; the private constructor prevents instances.
 */
package com.drarolin.robot.sdk.base.log;

import android.util.Log;

/**
 * The SDK's logging, onto android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
