package dorsafen.nmp.sdk.subtitle.settings;

/**
 * Subtitle opacities. getValue gives the alpha in the top byte of an ARGB value (the other bytes
 * are 0). OPACITY_DEFAULT in the settings means "keep the caption's own alpha".
 */
public enum SubtitleOpacity {
    OPACITY_DEFAULT(0xFF000000),
    OPACITY_0(0x00000000),
    OPACITY_25(0x40000000),
    OPACITY_50(0x80000000),
    OPACITY_75(0xBF000000),
    OPACITY_100(0xFF000000);

    private final int mValue;

    SubtitleOpacity(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
