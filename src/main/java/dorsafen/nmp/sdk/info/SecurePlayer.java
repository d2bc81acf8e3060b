/*
 * Reports which streaming formats, DRM systems and video codecs the device can play, in three
 * forms: an int array of enum values, a labelled text line, or a JSON array of enum names. The
 * codec list always holds AVC, and adds HEVC only when device calibration reports the HEVC video
 * codec enabled. The DRM list always holds PRM, and adds WIDEVINE only when hardware decoding is
 * supported. HLS and DASH are always both listed. Each string form builds its list of names and
 * passes it to one of two private formatters, so all three forms of one capability list it in the
 * same order.
 */
package dorsafen.nmp.sdk.info;

import java.util.ArrayList;
import java.util.List;

import dorsafen.nmp.sdk.NMPSDKCodec;
import dorsafen.nmp.sdk.calibration.DeviceCalibration;

public class SecurePlayer {
    private static final String TAG = "SecurePlayer";

    /**
     * The int carried by each constant is what the int[] getters return; it follows the
     * declaration order.
     */
    public enum DeviceStreamingType {
        HLS(0),
        DASH(1);

        private int value;

        DeviceStreamingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum DeviceDRMType {
        PRM(0),
        WIDEVINE(1);

        private int value;

        DeviceDRMType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum DeviceCodecType {
        AVC(0),
        HEVC(1);

        private int value;

        DeviceCodecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * A list is used because the length depends on calibration: the result is {0, 1} with HEVC
     * enabled, otherwise {0}. The list is then copied into a primitive array one element at a
     * time, unboxing each Integer.
     */
    public int[] getCodecType() {
        List<Integer> deviceCodecTypeList = new ArrayList<Integer>();
        deviceCodecTypeList.add(DeviceCodecType.AVC.getValue());

        if(DeviceCalibration.codecEnabled(NMPSDKCodec.VIDEO_HEVC)) {
            deviceCodecTypeList.add(DeviceCodecType.HEVC.getValue());
        }

        int[] deviceCodecTypes = new int[deviceCodecTypeList.size()];
        for (int i = 0; i < deviceCodecTypeList.size(); i++) {
            deviceCodecTypes[i] = deviceCodecTypeList.get(i);
        }

        return deviceCodecTypes;
    }

    /**
     * Hardware decode support alone decides WIDEVINE: without it the result is {0}, PRM only; with
     * it, {0, 1}.
     */
    public int[] getDRMType() {
        if(!DeviceCalibration.isHWDecodeSupported()) {
            return new int[]{DeviceDRMType.PRM.getValue()};
        }
        return new int[]{DeviceDRMType.PRM.getValue(), DeviceDRMType.WIDEVINE.getValue()};
    }

    public int[] getStreamingType() {
        return new int[]{DeviceStreamingType.HLS.getValue(), DeviceStreamingType.DASH.getValue()};
    }

    /**
     * Names come from the enum's default toString, which is the constant name, so with HEVC
     * enabled the formatter receives AVC, HEVC.
     */
    public String getCodecTypeString() {
        List<String> deviceCodecs = new ArrayList<String>();
        deviceCodecs.add(DeviceCodecType.AVC.toString());
        if(DeviceCalibration.codecEnabled(NMPSDKCodec.VIDEO_HEVC)) {
            deviceCodecs.add(DeviceCodecType.HEVC.toString());
        }
        return toString("CodecTypes", deviceCodecs.toArray(new String[deviceCodecs.size()]));
    }

    public String getCodecJSONString() {
        List<String> deviceCodecs = new ArrayList<String>();
        deviceCodecs.add(DeviceCodecType.AVC.toString());
        if(DeviceCalibration.codecEnabled(NMPSDKCodec.VIDEO_HEVC)) {
            deviceCodecs.add(DeviceCodecType.HEVC.toString());
        }
        return toJSONString(deviceCodecs.toArray(new String[deviceCodecs.size()]));
    }

    public String getStreamingTypeString() {
        return toString("StreamingTypes", new String[]{DeviceStreamingType.HLS.toString(), DeviceStreamingType.DASH.toString()});
    }

    public String getStreamingTypeJSONString() {
        return toJSONString(new String[]{DeviceStreamingType.HLS.toString(), DeviceStreamingType.DASH.toString()});
    }

    public String getDRMTypeString() {
        if(!DeviceCalibration.isHWDecodeSupported()) {
            return toString("DRMTypes", new String[]{DeviceDRMType.PRM.toString()});
        }
        return toString("DRMTypes", new String[]{DeviceDRMType.PRM.toString(), DeviceDRMType.WIDEVINE.toString()});
    }

    public String getDRMTypeJSONString() {
        if(!DeviceCalibration.isHWDecodeSupported()) {
            return toJSONString(new String[]{DeviceDRMType.PRM.toString()});
        }
        return toJSONString(new String[]{DeviceDRMType.PRM.toString(), DeviceDRMType.WIDEVINE.toString()});
    }

    /**
     * Builds a labelled line: a double quote, the key, then ' : [' and a double quote, then each
     * value in single quotes, then ']' and a newline. For key DRMTypes and values PRM, WIDEVINE
     * the result is "DRMTypes : ["'PRM','WIDEVINE'] followed by a newline.
     */
    private String toString(String key, String[] values) {
        String result;
        result = "\"" + key + " : [\"";
        for (int i = 0; i < values.length; ++i) {
            result += "'" + values[i] + "'";
            // The comma is skipped after the last value, so no separator trails; an empty array
            // yields only the prefix and the closing bracket.
            if (i < (values.length - 1)) {
                result += ",";
            }
        }
        result += "]\n";
        return result;
    }

    /**
     * Wraps each value in double quotes, joins them with commas and encloses them in square
     * brackets: AVC, HEVC gives ["AVC","HEVC"], and an empty array gives []. Values are inserted
     * as they are.
     */
    private String toJSONString(String[] values) {
        String result;
        result = "[";
        for (int i = 0; i < values.length; ++i) {
            result += "\"" + values[i] + "\"";
            if (i < (values.length - 1)) {
                result += ",";
            }
        }
        result += "]";
        return result;
    }
}
