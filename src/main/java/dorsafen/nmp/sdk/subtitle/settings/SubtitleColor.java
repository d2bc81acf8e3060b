package dorsafen.nmp.sdk.subtitle.settings;

/**
 * Subtitle colours as ARGB values. The named ones are the TTML named colours a caption document
 * may use; DEFAULT in the settings means "keep the caption's own colour".
 */
public enum SubtitleColor {
    /** Not a colour: a marker value no named colour has. */
    DEFAULT(0x00FFFFFF),
    TRANSPARENT(0x00000000),
    BLACK(0xFF000000),
    SILVER(0xFFC0C0C0),
    GRAY(0xFF808080),
    WHITE(0xFFFFFFFF),
    MAROON(0xFF800000),
    RED(0xFFFF0000),
    PURPLE(0xFF800080),
    FUCHSIA(0xFFFF00FF),
    MAGENTA(0xFFFF00FF),
    GREEN(0xFF008000),
    LIME(0xFF00FF00),
    OLIVE(0xFF808000),
    YELLOW(0xFFFFFF00),
    NAVY(0xFF000080),
    BLUE(0xFF0000FF),
    TEAL(0xFF008080),
    AQUA(0xFF00FFFF),
    CYAN(0xFF00FFFF),
    /** The SDK's name for the default caption background (SMPTECueData, SRTParser): opaque black. */
    DORSAFENDEFAULT(0xFF000000);

    private final int mValue;

    SubtitleColor(int value) {
        mValue = value;
    }

    /** The ARGB value. */
    public int getValue() {
        return mValue;
    }

    /**
     * The named colour, matched without regard to case, for example "white" or "Cyan"; null for
     * any other text, including "default".
     */
    public static SubtitleColor fromName(String name) {
        if (name == null) {
            return null;
        }
        for (SubtitleColor color : values()) {
            if (color != DEFAULT && color.name().equalsIgnoreCase(name.trim())) {
                return color;
            }
        }
        return null;
    }
}
