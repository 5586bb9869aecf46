/*
 * Routes app log calls through a swappable LogTree and falls back to a verbose tree that prints to
 * Android's Log when none is set. Every public entry point resolves the current tree at call time,
 * so setTree affects only later calls. The base tree's log() re-enters logDefaultWithException,
 * which hands the call back to the current tree's logWithException. As a result, a NoopLogTree
 * drops everything, while a VerboseLogTree forwards to printLog.
 */
package com.pelnotra.tune.analytics;

import android.util.Log;

public class AppLog {
    private static LogTree tree;
    private static final LogTree defaultTree = new VerboseLogTree();

    public static void log(String tag, String message) {
        logWithException(tag, message, null);
    }

    public static void logWithException(String tag, String message, Exception e) {
        currentTree().logWithException(tag, message, e);
    }

    public static void logDefault(String tag, String message) {
        currentTree().log(tag, message);
    }

    public static void logDefaultWithException(String tag, String message, Exception e) {
        currentTree().logWithException(tag, message, e);
    }

    public static void setTree(LogTree tree) {
        AppLog.tree = tree;
    }

    private static LogTree currentTree() {
        return tree == null ? defaultTree : tree;
    }


    /**
     * Builds the final text first. With an empty message only the throwable's stack trace is
     * printed; with both, the trace follows the message after a newline. Text under 4000
     * characters goes out in one println. Longer text is printed one line per call, so a
     * 5000-character message made of three lines becomes three log entries.
     */
    private static void printLog(int priority, String tag, String message, Throwable throwable) {
        if (message == null || message.length() == 0) {
            if (throwable == null) {
                return;//Swallow message if it's null & no throwable.
            }
            message = Log.getStackTraceString(throwable);
        } else {
            if (throwable != null) {
                message = message + "\n" + Log.getStackTraceString(throwable);
            }
        }

        if (message.length() < 4000) {
            Log.println(priority, tagFor(tag), message);
            return;
        }

        // Split long messages by line.
        for (String line : message.split("\n")) {
            Log.println(priority, tagFor(tag), line);
        }
    }

    private static String tagFor(String tag) {
        return tag;
    }

    public interface LogTree {
        void log(String tag, String msg);

        void logWithException(String tag, String msg, Throwable t);
    }

    public static class VerboseLogTree extends BaseLogTree {
        @Override
        public void logWithException(String tag, String msg, Throwable t) {
            printLog(Log.VERBOSE, tag, msg, t);
        }
    }

    public static class NoopLogTree extends BaseLogTree {
    }

    public abstract static class BaseLogTree implements LogTree {
        @Override public void logWithException(String tag, String msg, Throwable t) {
        }
        @Override public void log(String tag, String msg) {
            logDefaultWithException(tag, msg, null);
        }
    }
}
