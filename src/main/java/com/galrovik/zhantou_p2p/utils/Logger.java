/*
 * Forwards debug messages to android.util.Log.d with the caller's tag.
 */
package com.galrovik.zhantou_p2p.utils;

import android.util.Log;

/**
 * 调试日志
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
