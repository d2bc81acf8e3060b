package dorsafen.nmp.sdk;

/**
 * Describes one track of the current source: native tracks come from the player through
 * NMPMediaPlayer.copyTrackInfo, external subtitle tracks from SubtitleController.
 */
public class NMPTrackInfo
{
    /** Track types, as MediaPlayer.TrackInfo numbers them. */
    public static final int TRACK_TYPE_UNKNOWN = 0;
    public static final int TRACK_TYPE_VIDEO = 1;
    public static final int TRACK_TYPE_AUDIO = 2;
    public static final int TRACK_TYPE_TIMEDTEXT = 3;

    private final int mTrackType;
    /**
     * The coding of the track. For timed text NMPMediaPlayer keeps types 1 to 6 only; SubtitleController
     * gives 5 to its SRT tracks.
     */
    private final int mEncodeType;
    private final String mName;
    private final String mLanguage;
    private final String mMimeType;
    private boolean mActive;

    public NMPTrackInfo(int trackType, int encodeType, String name, String language, String mimeType,
            boolean active)
    {
        mTrackType = trackType;
        mEncodeType = encodeType;
        mName = name;
        mLanguage = language;
        mMimeType = mimeType;
        mActive = active;
    }

    public int getTrackType()
    {
        return mTrackType;
    }

    public int getEncodeType()
    {
        return mEncodeType;
    }

    public String getName()
    {
        return mName;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public String getMimeType()
    {
        return mMimeType;
    }

    public boolean isActive()
    {
        return mActive;
    }

    public void setActive(boolean active)
    {
        mActive = active;
    }

    @Override
    public String toString()
    {
        return "NMPTrackInfo type: " + mTrackType + " encode: " + mEncodeType + " name: " + mName
                + " language: " + mLanguage + " active: " + mActive;
    }
}
