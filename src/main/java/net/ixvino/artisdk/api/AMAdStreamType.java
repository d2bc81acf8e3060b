package net.ixvino.artisdk.api;

/**
 * Stream form in which the host asks for the ad video URL.
 */
public enum AMAdStreamType {

    /**
     * An HLS playlist: the ad's banner folder URL with "/index.m3u8" appended.
     */
    HLS
}
