package dorsafen.nmp.sdk;

/**
 * A block of timed metadata (an ID3 tag) from the stream, with the media time it belongs to.
 */
public class NMPTimedMetaData
{
    private final byte[] mMetaData;
    private final long mTimestamp;

    /**
     * @param metaData  the raw tag bytes
     * @param timestamp media time of the tag in milliseconds
     */
    public NMPTimedMetaData(byte[] metaData, long timestamp)
    {
        mMetaData = metaData;
        mTimestamp = timestamp;
    }

    public byte[] getMetaData()
    {
        return mMetaData;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }
}
