package com.netease.mpay.oversea;

/**
 * Formats the login SDK's log lines. The pattern's %p is the SDK, %l the level, %c the calling class, %t the thread
 * and %m the message; level is the most verbose level written (-1 error, 0 warn, 1 info, 2 debug).
 */
public class LogFormatter {
    private static final String LEVELS = "EWID";
    public final int level;
    private final int skipFrames;
    private final String pattern;

    public LogFormatter(int level, int skipFrames, String pattern) {
        this.level = level;
        this.skipFrames = skipFrames;
        this.pattern = pattern;
    }

    public static LogFormatter createDefault() {
        return new LogFormatter(-1, 0, "[%p-%l-%c]-#%t:%m");
    }

    public String format(int level, String msg) {
        return pattern.replace("%p", "mpay")
                .replace("%l", String.valueOf(LEVELS.charAt(Math.max(0, Math.min(3, level + 1)))))
                .replace("%c", caller())
                .replace("%t", Thread.currentThread().getName())
                .replace("%m", String.valueOf(msg));
    }

    private String caller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int skipped = 0;
        for (StackTraceElement frame : stack) {
            String name = frame.getClassName();
            if (name.startsWith("java.") || name.startsWith("dalvik.") || name.equals(Logger3.class.getName())
                    || name.equals(LogFormatter.class.getName()) || skipped++ < skipFrames) {
                continue;
            }
            return name.substring(name.lastIndexOf('.') + 1);
        }
        return "";
    }
}
