package dorsafen.nmp.sdk.utils;

import java.util.Locale;

/**
 * Stream types of the player, told from a path's extension. The values are what
 * NMPMediaPlayer.setDataSource and NMPVideoView.setVideoPath take.
 */
public final class ContentTypeHelper {

    public static final int STREAM_TYPE_UNKNOWN = -1;
    public static final int STREAM_TYPE_HLS = 0;
    public static final int STREAM_TYPE_DASH = 1;

    private ContentTypeHelper() {
    }

    /**
     * @param path a URI path without query, for example "/shls/abc/10.m3u8"
     * @return STREAM_TYPE_HLS for .m3u8 and .m3u, STREAM_TYPE_DASH for .mpd, STREAM_TYPE_UNKNOWN
     *         for anything else, including null
     */
    public static int getContentType(String path) {
        if (path == null) {
            return STREAM_TYPE_UNKNOWN;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".m3u8") || lower.endsWith(".m3u")) {
            return STREAM_TYPE_HLS;
        }
        if (lower.endsWith(".mpd")) {
            return STREAM_TYPE_DASH;
        }
        return STREAM_TYPE_UNKNOWN;
    }

    /**
     * Stream type from an HTTP Content-Type value; STREAM_TYPE_UNKNOWN when it names neither HLS
     * nor DASH.
     */
    public static int getContentTypeFromMimeType(String mimeType) {
        if (mimeType == null) {
            return STREAM_TYPE_UNKNOWN;
        }
        String lower = mimeType.toLowerCase(Locale.ROOT);
        if (lower.contains("mpegurl")) {
            // application/vnd.apple.mpegurl, application/x-mpegurl, audio/mpegurl
            return STREAM_TYPE_HLS;
        }
        if (lower.contains("dash+xml")) {
            return STREAM_TYPE_DASH;
        }
        return STREAM_TYPE_UNKNOWN;
    }

    /**
     * Stream type from the first bytes of a manifest: "#EXTM3U" is HLS, an MPD element is DASH.
     */
    public static int getContentTypeFromContent(String head) {
        if (head == null) {
            return STREAM_TYPE_UNKNOWN;
        }
        String trimmed = head.trim();
        if (trimmed.startsWith("\uFEFF")) {
            trimmed = trimmed.substring(1);
        }
        if (trimmed.startsWith("#EXTM3U")) {
            return STREAM_TYPE_HLS;
        }
        if (trimmed.contains("<MPD")) {
            return STREAM_TYPE_DASH;
        }
        return STREAM_TYPE_UNKNOWN;
    }
}
