package dorsafen.nmp.sdk;

/**
 * Codec names the SDK can be asked about (see DeviceCalibration.codecEnabled). The values are the
 * MIME types Android's MediaCodecList uses.
 */
public final class NMPSDKCodec
{
    public static final String VIDEO_AVC = "video/avc";
    public static final String VIDEO_HEVC = "video/hevc";

    private NMPSDKCodec()
    {
    }
}
