/*
 * Sends a non-fatal error message to the monitoring endpoint right away. The message is wrapped
 * with a timestamp and, on the first report of the process, the environment block from
 * ErrorReportBase.
 */
package net.ixvino.artisdk.impl.report;

import android.content.Context;

import net.ixvino.artisdk.impl.util.DateUtil;
import net.ixvino.artisdk.impl.util.Logger;

public class ErrorReporter extends ErrorReportBase {

    private static final String logTag = "HDK:: " + ErrorReporter.class.getSimpleName();

    public ErrorReporter(Context context) {
        super(context);
    }

    /**
     * A null error skips the header and timestamp, so the report holds only the environment block,
     * or nothing if that block was already sent.
     */
    private String buildErrorReport(String error) {
        StringBuilder sb = new StringBuilder();
        if (error != null) {

            sb.append("\nError:\n");
            sb.append("Error occurrence time: ").append(DateUtil.formatTime(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss.SSS")).append("\n");
            sb.append(error);
        }

        sb.append(buildEnvironmentInfo());

        return sb.toString();
    }

    /**
     * Any failure is logged and never thrown to the caller.
     */
    public void reportError(String error) {
        try {
            sendReport(buildErrorReport(error));

            Logger.error(logTag, "\nError sent to server:\n" + error);
        } catch (Exception e) {
            Logger.error(logTag, "sendErrorReport FAILED with exception:\n", e);
        }
    }

}
