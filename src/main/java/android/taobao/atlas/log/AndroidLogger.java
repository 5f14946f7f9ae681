/*
 * Writes log lines to the Android log under one fixed tag and checks the level on every call. Each
 * write method first asks its isXxxEnabled, which compares the android.util.Log priority with the
 * shared LoggerFactory.logLevel.
 */
package android.taobao.atlas.log;

import android.util.Log;

/**
 * Logger over android.util.Log, tagged with the class's simple name or the given name. A level is
 * enabled when it is at least LoggerFactory.logLevel, read on each call (levels are android.util.Log's:
 * VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6, ASSERT 7 for fatal); lower levels write nothing.
 */
public class AndroidLogger implements Logger {
    /**
     * Set once in the constructor. A Class argument gives its simple name, so two classes with the
     * same simple name in different packages share a tag.
     */
    private final String tag;

    public AndroidLogger(Class clazz) {
        this(clazz.getSimpleName());
    }

    public AndroidLogger(String name) {
        tag = name;
    }

    private static boolean isEnabled(int level) {
        // With logLevel at 4, verbose (2) and debug (3) are dropped, while info (4), warn (5) and
        // error (6) are written. A change to logLevel applies from the next call on.
        return level >= LoggerFactory.logLevel;
    }

    @Override
    public boolean isVerboseEnabled() {
        return isEnabled(Log.VERBOSE);
    }

    @Override
    public void verbose(String log) {
        if (isVerboseEnabled()) {
            Log.v(tag, log);
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return isEnabled(Log.DEBUG);
    }

    @Override
    public void debug(String log) {
        if (isDebugEnabled()) {
            Log.d(tag, log);
        }
    }

    @Override
    public boolean isInfoEnabled() {
        return isEnabled(Log.INFO);
    }

    @Override
    public void info(String log) {
        if (isInfoEnabled()) {
            Log.i(tag, log);
        }
    }

    @Override
    public boolean isWarnEnabled() {
        return isEnabled(Log.WARN);
    }

    @Override
    public void warn(String log) {
        if (isWarnEnabled()) {
            Log.w(tag, log);
        }
    }

    @Override
    public void warn(String log, Throwable e) {
        if (isWarnEnabled()) {
            Log.w(tag, log, e);
        }
    }

    /**
     * Delegates to the two-argument warn, so the same level check applies. The buffer is turned
     * into a String even when warn is disabled.
     */
    @Override
    public void warn(StringBuffer logBuffer, Throwable e) {
        warn(logBuffer.toString(), e);
    }

    @Override
    public boolean isErrorEnabled() {
        return isEnabled(Log.ERROR);
    }

    @Override
    public void error(String log) {
        if (isErrorEnabled()) {
            Log.e(tag, log);
        }
    }

    @Override
    public void error(String log, Throwable e) {
        if (isErrorEnabled()) {
            Log.e(tag, log, e);
        }
    }

    @Override
    public void error(StringBuffer logBuffer, Throwable e) {
        error(logBuffer.toString(), e);
    }

    @Override
    public boolean isFatalEnabled() {
        return isEnabled(Log.ASSERT);
    }

    @Override
    public void fatal(String log) {
        if (isFatalEnabled()) {
            // Written through Log.println at the ASSERT priority; println takes no Throwable, so
            // the other fatal adds the stack trace to the message after a newline.
            Log.println(Log.ASSERT, tag, log);
        }
    }

    @Override
    public void fatal(String log, Throwable e) {
        if (isFatalEnabled()) {
            Log.println(Log.ASSERT, tag, log + '\n' + Log.getStackTraceString(e));
        }
    }
}
