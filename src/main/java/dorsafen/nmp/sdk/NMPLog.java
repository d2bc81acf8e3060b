package dorsafen.nmp.sdk;

import android.util.Log;

public final class NMPLog
{
    /** Debug level of log verbosity, adjusted with set call. */
    private static int mLogLevel = 3;

    public static final String TAG = "NMPLog";
    public static final String ENTER = "Enter";
    public static final String LEAVE = "Leave";
    public static final String ENTER_URI = "Enter with URI: ";

    private static final int LOG_LEVEL_WARNING = 0;
    private static final int LOG_LEVEL_INFO = 1;
    private static final int LOG_LEVEL_DEBUG = 2;
    private static final int LOG_LEVEL_VERBOSE = 3;

    private NMPLog()
    {
    }

    /**
     * Check TAG length to comply with maximum 23 characters required by android logcat client logging
     * @param tag tag to check
     */
    public static void checkTag(String tag)
    {
        // The length check runs only outside production builds.
        if(!NMPSDK.isProductionBuild())
        {
            // 23 characters is the logcat tag limit the method doc cites.
            if(tag.length() > 23 ) {
                // NMPLog.TAG has 6 characters, so this nested warning never triggers another one.
                NMPLog.w(NMPLog.TAG, "TAG passed to NMPLog exceeds 23 chars, please consider revision of " + tag);
            }
        }
    }

    /**
     * Send a verbose message to log service.
     * @param tag of log message
     * @param msg to output with log
     */
    public static void v(String tag, final String msg)
    {
        final String text = generateMsg(msg);
        checkTag(tag);
        if (text != null && checkLogLevel(LOG_LEVEL_VERBOSE)) Log.v(tag, text);
    }

    /**
     * Send a verbose message to log service.
     * @param tag of log message
     * @param msg to output with log
     * @param e exception to append
     */
    public static void v(String tag, final String msg, Throwable e)
    {
        // The stack trace follows a newline, and the same level check as the two-argument
        // overload applies.
        final String text = generateMsg(msg + "\n" + Log.getStackTraceString(e));
        checkTag(tag);
        if (text != null && checkLogLevel(LOG_LEVEL_VERBOSE)) Log.v(tag, text);
    }

    /**
     * Send a debug message to log service.
     * @param tag of log message
     * @param msg to output with log
     */
    public static void d(String tag, final String msg)
    {
        final String text = generateMsg(msg);
        checkTag(tag);
        if (text != null && checkLogLevel(LOG_LEVEL_DEBUG)) Log.d(tag, text);
    }

    /**
     * Send a debug message to log service.
     * @param tag of log message
     * @param msg to output with log
     * @param e exception to append
     */
    public static void d(String tag, final String msg, Throwable e)
    {
        final String text = generateMsg(msg + "\n" + Log.getStackTraceString(e));
        checkTag(tag);
        if (text != null && checkLogLevel(LOG_LEVEL_DEBUG)) Log.d(tag, text);
    }

    /**
     * Send a info message to log service.
     * @param tag of log message
     * @param msg to output with log
     */
    public static void i(String tag, final String msg)
    {
        final String text = generateMsg(msg);
        checkTag(tag);
        if (text != null && checkLogLevel(LOG_LEVEL_INFO)) Log.i(tag, text);
    }

    /**
     * Send a info message to log service.
     * @param tag of log message
     * @param msg to output with log
     * @param e exception to append
     */
    public static void i(String tag, final String msg, Throwable e)
    {
        final String text = generateMsg(msg + "\n" + Log.getStackTraceString(e));
        checkTag(tag);
        if (text != null && checkLogLevel(LOG_LEVEL_INFO)) Log.i(tag, text);
    }

    /**
     * Send a warning message to log service.
     * @param tag of log message
     * @param msg to output with log
     */
    public static void w(String tag, final String msg)
    {
        final String text = generateMsg(msg);
        checkTag(tag);
        // Warnings and errors skip the level check and are always written.
        if (text != null) Log.w(tag, text);
    }

    /**
     * Send a warning message to log service.
     * @param tag of log message
     * @param msg to output with log
     * @param e exception to append
     */
    public static void w(String tag, final String msg, Throwable e)
    {
        final String text = generateMsg(msg + "\n" + Log.getStackTraceString(e));
        checkTag(tag);
        if (text != null) Log.w(tag, text);
    }

    /**
     * Send an error message to log service.
     * @param tag of log message
     * @param msg to output with log
     */
    public static void e(String tag, final String msg)
    {
        final String text = generateMsg(msg);
        checkTag(tag);
        if (text != null) Log.e(tag, text);
    }

    /**
     * Send an error message to log service.
     * @param tag of log message
     * @param msg to output with log
     * @param e exception to append
     */
    public static void e(String tag, final String msg, Throwable e)
    {
        final String text = generateMsg(msg + "\n" + Log.getStackTraceString(e));
        checkTag(tag);
        if (text != null) Log.e(tag, text);
    }

    /**
     * Send message to log service independent of any flags that control logging level.
     * @param tag of log message
     * @param msg to output with log
     */
    public static void always(String tag, final String msg)
    {
        final String text = generateMsg(msg);
        checkTag(tag);
        // Logged at info priority regardless of mLogLevel.
        if (text != null) Log.i(tag, text);
    }

    private static String generateMsg(final String msg)
    {
        StringBuffer message = null;
        final StackTraceElement[] ste = new Exception().getStackTrace();
        // With fewer than 3 frames the message is null and is dropped silently.
        if(ste != null && ste.length >= 3)
        {
            // Index 0 is generateMsg and 1 is the logging method. Index 2 is the frame that called
            // it.
            final StackTraceElement steForMethod = ste[2]; // index is for calling method
            message = new StringBuffer(steForMethod.getMethodName()).append(": ")
                .append(steForMethod.getLineNumber()).append(" ").append(msg);
            return message.toString();
        }
        return null;
    }

    static public void setLogLevel(final int level)
    {
        // Any int is accepted. The value is compared directly against LOG_LEVEL_* in
        // checkLogLevel.
        mLogLevel = level;
    }

    static public int logLevel()
    {
        return mLogLevel;
    }

    private static boolean checkLogLevel(int requestedLevel)
    {
      // A higher mLogLevel means more output. The default of 3 passes verbose, debug and info, and
      // a negative value silences all three.
      return requestedLevel <= mLogLevel ? true : false;
    }
}
