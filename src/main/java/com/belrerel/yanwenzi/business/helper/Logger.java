/*
 * Provides debug, info and error logging entry points with empty bodies, so every call discards
 * its arguments.
 */
package com.belrerel.yanwenzi.business.helper;

/**
 * 日志工具（输出已关闭）
 */
public class Logger {

    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable th) {
    }
}
