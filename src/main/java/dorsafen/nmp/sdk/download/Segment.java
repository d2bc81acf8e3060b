package dorsafen.nmp.sdk.download;

/**
 * One media segment of a media playlist: where to fetch it and the name of its local file.
 */
public class Segment {
    /** The segment's absolute URL. */
    String mAbsoluteURI = null;
    /**
     * The local file name inside the track folder, "<index>_<name>" as MediaPlaylistModifierImpl
     * writes it into the stored playlist.
     */
    String mFileName = null;
    /** Duration in whole seconds, rounded so that the segments add up to the playlist duration. */
    int mDuration = 0;
    /** True when only a byte range of the URL is the segment. */
    boolean mIsByterange = false;
    long mOffset = 0;
    long mLength = 0;

    Segment() {
    }

    Segment(String absoluteURI, String fileName, int duration, boolean isByterange, long offset, long length) {
        mAbsoluteURI = absoluteURI;
        mFileName = fileName;
        mDuration = duration;
        mIsByterange = isByterange;
        mOffset = offset;
        mLength = length;
    }

    @Override
    public String toString() {
        return "Segment " + mFileName + " (" + mDuration + "s) " + mAbsoluteURI
                + (mIsByterange ? " @" + mOffset + "+" + mLength : "");
    }
}
