/*
 * Catches uncaught exceptions, builds a report with the stack trace and environment info, and
 * stores it in PrefsStore. The report is sent on a later call to reportPreviousSessionErrors.
 * install must run before a crash for uncaughtException to be reached. It keeps the handler it
 * replaces so each crash is still passed on.
 */
package net.ixvino.artisdk.impl.report;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.ixvino.artisdk.impl.prefs.PrefsStore;
import net.ixvino.artisdk.impl.util.Logger;

public class CrashReporter extends ErrorReportBase implements Thread.UncaughtExceptionHandler {

    private static final String logTag = "HDK:: " + CrashReporter.class.getSimpleName();

    /**
     * The default handler in place when install ran. It may be null, in which case the crash goes
     * no further than this reporter.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter(Context context) {
        super(context);
    }

    private void storeReport(String stacktrace) {
        PrefsStore.getInstance(getContext()).setUncaughtExceptionReport(stacktrace);
    }

    /**
     * Starts with the printed stack trace under an "Exception:" header when a throwable is given,
     * then adds buildEnvironmentInfo. The environment part is empty after the first report of the
     * process.
     */
    protected String buildReport(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        if (throwable != null) {
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            throwable.printStackTrace(printWriter);

            sb.append("\nException:\n");
            sb.append(result.toString());
        }

        sb.append(buildEnvironmentInfo());

        return sb.toString();
    }

    public void install() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Sends any report stored by an earlier crash, then clears the stored slot whether or not one
     * was found. A failure while reading or clearing is only logged.
     */
    public void reportPreviousSessionErrors() {
        try {
            String report = PrefsStore.getInstance(getContext()).getUncaughtExceptionReport();

            if (report != null) {
                sendReport(report);
            }
            // Clear previously stored stack trace
            PrefsStore.getInstance(getContext()).clearUncaughtExceptionReport();

        } catch (Exception e) {
            Logger.error(logTag, "reportUncaughtExceptionsFromPreviousSession FAILED with exception:\n", e);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (throwable != null) {
                Logger.error(logTag, "Uncaught Exception:\n", throwable);
            }

            // The report is stored here rather than sent; reportPreviousSessionErrors sends it on
            // a later run.
            storeReport(buildReport(throwable));

        } catch (Exception e) {

            Logger.error(logTag, "Failed to handle uncaught exception:\n", e);

        } finally {
            // Runs in finally, so the earlier handler still receives the crash even when building
            // or storing the report failed.
            if (previousHandler != null)
                previousHandler.uncaughtException(thread, throwable);
        }
    }

}
