package dorsafen.nmp.sdk.subtitle.settings;

/**
 * Subtitle font families. Each has the TTML generic family name a caption document uses and the
 * Android font family it is drawn with (getValue, for Typeface.create). STYLE_DEFAULT in the
 * settings means "keep the caption's own font".
 */
public enum SubtitleFontStyle {
    STYLE_DEFAULT("default", "sans-serif"),
    STYLE_MONOSPACE("monospace", "monospace"),
    STYLE_SANS_SERIF("sansSerif", "sans-serif"),
    STYLE_SERIF("serif", "serif"),
    STYLE_MONOSPACE_SANS_SERIF("monospaceSansSerif", "monospace"),
    STYLE_MONOSPACE_SERIF("monospaceSerif", "serif-monospace"),
    STYLE_PROPORTIONAL_SANS_SERIF("proportionalSansSerif", "sans-serif"),
    STYLE_PROPORTIONAL_SERIF("proportionalSerif", "serif"),
    STYLE_CASUAL("casual", "casual"),
    STYLE_CURSIVE("cursive", "cursive"),
    STYLE_SMALL_CAPITALS("smallCapitals", "sans-serif-smallcaps");

    private final String mName;
    private final String mFamily;

    SubtitleFontStyle(String name, String family) {
        mName = name;
        mFamily = family;
    }

    /** The Android font family name. */
    public String getValue() {
        return mFamily;
    }

    /** The TTML family name. */
    public String getName() {
        return mName;
    }

    /**
     * The style for a TTML fontFamily value, matched without regard to case; for a list of
     * families the first known one counts. Null when none is known.
     */
    public static SubtitleFontStyle fromName(String name) {
        if (name == null) {
            return null;
        }
        for (String part : name.split(",")) {
            String family = part.trim().replace("\"", "").replace("'", "");
            for (SubtitleFontStyle style : values()) {
                if (style.mName.equalsIgnoreCase(family)) {
                    return style;
                }
            }
        }
        return null;
    }
}
