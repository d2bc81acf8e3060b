package dorsafen.nmp.sdk;

/**
 * One caption cue: its kind, its display window in milliseconds and its body as an SMPTE-TT
 * (TTML) document. Subclasses such as SMPTEParser read and clear the protected fields.
 */
public class NMPTimedText
{
    /**
     * The caption kind. CaptionRenderer draws 1, 2 and 9 as image captions and 3, 5, 6, 7, 8 and
     * 10 as text captions; SRTParser gives 8.
     */
    protected int mType = 0;
    /** Start of the cue in milliseconds of media time. */
    protected int mBeginTime = 0;
    /** End of the cue in milliseconds of media time. */
    protected int mEndTime = 0;
    /** The cue body as an XML document. */
    protected String mXML = null;

    public NMPTimedText(int type, int beginTime, int endTime, String xml)
    {
        mType = type;
        mBeginTime = beginTime;
        mEndTime = endTime;
        mXML = xml;
    }

    /**
     * Copies all fields, so a parser built on a cue does not change the cue it came from.
     */
    public NMPTimedText(NMPTimedText other)
    {
        this(other.mType, other.mBeginTime, other.mEndTime, other.mXML);
    }

    public int getType()
    {
        return mType;
    }

    public int getBeginTime()
    {
        return mBeginTime;
    }

    public int getEndTime()
    {
        return mEndTime;
    }

    public String getXML()
    {
        return mXML;
    }

    @Override
    public String toString()
    {
        return "NMPTimedText type: " + mType + " [" + mBeginTime + ", " + mEndTime + "]";
    }
}
