/*
 * Holds SDK-wide flags in one lazily created instance. Its log flags start from ArtiConfig and can
 * later be switched on by HDK messages.
 */
package net.ixvino.artisdk.impl.settings;

import net.ixvino.artisdk.impl.util.ArtiConfig;

public class SdkSettings {

    private static final Object lock = new Object();

    private static SdkSettings instance = null;

    /**
     * Null until a caller sets it.
     */
    private String siteKey = null;
    private boolean logViewEnabled = false;
    private boolean loggingEnabled = false;

    /**
     * Creation and the initial load both happen inside the lock, so concurrent first calls share
     * one instance. Its flags are loaded before any caller receives it.
     */
    public static SdkSettings getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SdkSettings();
                instance.loadCapabilities();
            }
        }

        return instance;
    }

    private void loadCapabilities() {
        logViewEnabled = ArtiConfig.isLogHdkViewEnabled();
        loggingEnabled = ArtiConfig.isLogHdkEnabled();
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public void setLogViewEnabled(boolean enabled) {
        logViewEnabled = enabled;
    }

    public boolean isLogViewEnabled() {
        return logViewEnabled;
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
