package dorsafen.nmp.sdk.calibration;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPSDKCodec;

/**
 * Works out from the device's codec list which video decoders the player can use.
 */
public final class DeviceCalibration {
    private static final String TAG = "DeviceCalibration";

    private static String sVideoDecoderName = null;
    private static boolean sHardwareDecoding = false;

    private DeviceCalibration() {
    }

    /**
     * Chooses the AVC decoder for playback, a hardware one when the device has it.
     *
     * @return false when the device has no AVC decoder at all
     */
    public static synchronized boolean setVideoDecoderName() {
        MediaCodecInfo decoder = findDecoder(NMPSDKCodec.VIDEO_AVC, true);
        if (decoder == null) {
            decoder = findDecoder(NMPSDKCodec.VIDEO_AVC, false);
        }
        if (decoder == null) {
            sVideoDecoderName = null;
            sHardwareDecoding = false;
            return false;
        }
        sVideoDecoderName = decoder.getName();
        sHardwareDecoding = isHardware(decoder);
        NMPLog.i(TAG, "video decoder " + sVideoDecoderName + (sHardwareDecoding ? " (hardware)" : " (software)"));
        return true;
    }

    /** The decoder chosen by setVideoDecoderName, or null. */
    public static synchronized String getVideoDecoderName() {
        return sVideoDecoderName;
    }

    /** Whether the decoder chosen by setVideoDecoderName is a hardware one. */
    public static synchronized boolean isHardwareDecodingEnabled() {
        return sHardwareDecoding;
    }

    /** Whether the device has a hardware AVC decoder. */
    public static boolean isHWDecodeSupported() {
        return findDecoder(NMPSDKCodec.VIDEO_AVC, true) != null;
    }

    /** Whether the device can decode the given codec (one of the NMPSDKCodec MIME types). */
    public static boolean codecEnabled(String mimeType) {
        return findDecoder(mimeType, false) != null;
    }

    private static MediaCodecInfo findDecoder(String mimeType, boolean hardwareOnly) {
        MediaCodecInfo[] infos;
        try {
            infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } catch (RuntimeException e) {
            NMPLog.w(TAG, "codec list unavailable: " + e.getMessage());
            return null;
        }
        if (infos == null) {
            return null;
        }
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder() || (hardwareOnly && !isHardware(info))) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    private static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated();
        }
        // Before API 29 the platform's own software codecs are known by their name prefixes.
        String name = info.getName().toLowerCase();
        return !(name.startsWith("omx.google.") || name.startsWith("c2.android.") || name.contains(".sw."));
    }
}
