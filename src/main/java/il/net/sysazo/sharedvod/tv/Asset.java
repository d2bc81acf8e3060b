package il.net.sysazo.sharedvod.tv;

/**
 * The video the TV portal asked to play: its type ("live", "vod" or "pvr"), stream URL, stream
 * type and the DRM token sent with licence requests.
 */
public class Asset {

    private String videoType;
    private String drmToken;
    private String urlVideo;
    private String streamType;

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getDrmToken() {
        return drmToken;
    }

    public void setDrmToken(String drmToken) {
        this.drmToken = drmToken;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    /**
     * Forgets the previous video before a new one is set.
     */
    public void clearParameters() {
        videoType = null;
        drmToken = null;
        urlVideo = null;
        streamType = null;
    }
}
