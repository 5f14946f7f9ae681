/*
 * Level-based logging contract: callers may check the matching is...Enabled method before building
 * a message, then log a String or a StringBuffer, with or without a Throwable attached.
 */
package android.taobao.atlas.log;

public interface Logger {

    boolean isVerboseEnabled();

    void verbose(String log);

    void info(String log);

    boolean isDebugEnabled();

    void debug(String log);

    void warn(String log);

    void warn(String log, Throwable e);

    boolean isWarnEnabled();

    void warn(StringBuffer logBuffer, Throwable e);

    void fatal(String log);

    void fatal(String log, Throwable e);

    boolean isFatalEnabled();

    boolean isErrorEnabled();

    boolean isInfoEnabled();

    void error(String log, Throwable e);

    void error(StringBuffer logBuffer, Throwable e);

    void error(String log);

}
