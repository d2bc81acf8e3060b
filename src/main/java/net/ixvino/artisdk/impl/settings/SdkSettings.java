package net.ixvino.artisdk.impl.settings;

import net.ixvino.artisdk.impl.util.ArtiConfig;

public class SdkSettings {

    private static final Object lock = new Object();

    private static SdkSettings instance = null;

    private String siteKey = null;
    private boolean inlineSupported = false;
    private boolean fullscreenSupported = false;

    /**
     * The instance is created and loads its capabilities under one lock, so the first caller sees
     * the flags already read from ArtiConfig.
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

    /**
     * Initial values only; the setters, such as those called on onLogger and onLoggerView
     * messages, overwrite them later.
     */
    private void loadCapabilities() {
        inlineSupported = ArtiConfig.isLogHdkViewEnabled();
        fullscreenSupported = ArtiConfig.isLogHdkEnabled();
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public void setInlineSupported(boolean supported) {
        inlineSupported = supported;
    }

    public boolean isInlineSupported() {
        return inlineSupported;
    }

    public void setFullscreenSupported(boolean supported) {
        fullscreenSupported = supported;
    }

    public boolean isFullscreenSupported() {
        return fullscreenSupported;
    }
}
