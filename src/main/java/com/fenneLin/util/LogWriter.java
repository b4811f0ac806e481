/*
 * Sends debug and warning messages to the Android log under PathConstants.debugTag. Each message
 * is followed by the class, method and line number of the code that called logDebug or logWarn,
 * read from a fresh stack trace. close closes the stream held by the static instance, if there is
 * one, and clears the instance.
 */
package com.fenneLin.util;

import android.util.Log;

import com.fenneLin.importer.PathConstants;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes debug and warning logs with the caller's location.
 */
public final class LogWriter {

    private static LogWriter instance = null;

    private FileOutputStream logStream;

    /**
     * Depth counts frames from callerInfo itself: 0 is callerInfo, 1 is logDebug or logWarn, and 2
     * is their caller. A depth past the last frame is clamped to it.
     */
    private static String callerInfo(int depth) {
        StringBuffer buffer = new StringBuffer();
        StackTraceElement[] elements = new Throwable().getStackTrace();
        int len = elements.length;
        if (depth > len - 1) {
            depth = len - 1;
        }
        buffer.append(" [class: ").append(
            elements[depth].getClassName()).append("; method: ").append(
            elements[depth].getMethodName()).append("; number: ").append(
            elements[depth].getLineNumber()).append(']');
        return buffer.toString();
    }

    public static void close() {
        if (instance != null) {
            if (instance.logStream != null) {
                try {
                    instance.logStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            instance = null;
        }
    }

    /**
     * @param log 日志信息
     */
    public static void logDebug(String log) {
        StringBuffer logBuffer = new StringBuffer(log);
        logBuffer.append(callerInfo(2));
        Log.d(PathConstants.debugTag, logBuffer.toString());
    }

    /**
     * @param log 日志信息
     */
    public static void logWarn(String log) {
        StringBuffer logBuffer = new StringBuffer(log);
        logBuffer.append(callerInfo(2));
        Log.w(PathConstants.debugTag, logBuffer.toString());
    }
}
