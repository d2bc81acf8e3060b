/*
 * Shared base for the crash and error reporters. It holds the Context, formats a one-time block of
 * environment details, and posts a finished report to the monitoring endpoint. Subclasses build
 * their own report text, append buildEnvironmentInfo, and pass the result to sendReport.
 */
package net.ixvino.artisdk.impl.report;

import android.content.Context;

import java.net.URLEncoder;

import net.ixvino.artisdk.impl.device.DeviceInfo;
import net.ixvino.artisdk.impl.settings.SdkSettings;
import net.ixvino.artisdk.impl.util.ArtiConfig;
import net.ixvino.artisdk.impl.util.HttpUtils;
import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.identity.UuidProvider;

public class ErrorReportBase {

    private static final String logTag = "HDK:: " + ErrorReportBase.class.getSimpleName();

    private Context context;
    /**
     * Stays null if DeviceInfo.getInstance threw in the constructor. The catch in
     * buildEnvironmentInfo then handles the failure of the first lookup that uses it.
     */
    private DeviceInfo deviceInfo;

    // Environment info is appended only to the first report of the process
    private static boolean envInfoAppended = false;

    public ErrorReportBase(Context context) {
        setContext(context);
        try {
            deviceInfo = DeviceInfo.getInstance(getContext());
        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }
    }

    /**
     * The flag is static, so the block is returned only on the first call in the process, across
     * all reporter instances; later calls return an empty string. If a lookup throws, the lines
     * built so far are kept and the exception message is appended.
     */
    protected String buildEnvironmentInfo() {
        StringBuilder sb = new StringBuilder();
        if (!envInfoAppended) {

            try {
                sb.append("\nEnvironment Info:\n");
                sb.append("HDK Version: ").append("1.4.000").append("\n");
                sb.append("Site Key: ").append(SdkSettings.getInstance().getSiteKey()).append("\n");
                sb.append("App Version: ").append(deviceInfo.getAppVersion()).append("\n");
                sb.append("Device Model: ").append(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL).append("\n");
                sb.append("Android Version: ").append(android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.SDK_INT).append("\n");
                sb.append("Network Type: ").append(deviceInfo.getNetworkType()).append("\n");

            } catch (Exception e) {
                Logger.error(logTag, "", e);
                sb.append(e.getMessage());
            }
        }

        // Set outside both the if and the try, so the flag flips even when the block failed part
        // way.
        envInfoAppended = true;

        return sb.toString();
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds a form body of uuid, siteKey, messageType=error and the URL-encoded report, and hands
     * it to HttpUtils for an asynchronous POST. String.valueOf turns a null uuid or site key into
     * the text "null" before encoding. Failures are logged and never reach the caller.
     */
    protected void sendReport(String report) {
        try {
            // Uses https only when the config file read by ArtiConfig contains artiHdkHttps=true,
            // and http otherwise.
            String reportRequestUrl = ArtiConfig.getProtocol() + "://log.reports.example/monitor/";
            String uuid = UuidProvider.getOrCreateUuid(context);
            String siteKey = SdkSettings.getInstance().getSiteKey();

            String uuidParam = "uuid=" + URLEncoder.encode(String.valueOf(uuid), "UTF-8");
            String siteKeyParam = "&siteKey=" + URLEncoder.encode(String.valueOf(siteKey), "UTF-8");
            String messageTypeParam = "&messageType=error";
            String messageValueParam = "&messageValue=" + URLEncoder.encode(String.valueOf(report), "UTF-8");

            String params = uuidParam + siteKeyParam + messageTypeParam + messageValueParam;

            HttpUtils.sendRequestAsync(reportRequestUrl, params, "POST");

            Logger.error(logTag, "sendReport: " + report);
        } catch (Exception e) {
            Logger.error(logTag, "sendReport FAILED with exception:\n", e);
        }
    }

    protected Context getContext() {
        return context;
    }

}
