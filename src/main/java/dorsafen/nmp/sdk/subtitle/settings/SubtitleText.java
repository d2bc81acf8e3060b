package dorsafen.nmp.sdk.subtitle.settings;

/**
 * Settings of the subtitle text itself: colour and opacity, font and a size factor.
 */
public class SubtitleText extends SubtitleArea {
    private SubtitleFontStyle mFont = SubtitleFontStyle.STYLE_DEFAULT;
    private float mSize = 1.0f;

    public SubtitleFontStyle getFont() {
        return mFont;
    }

    public void setFont(SubtitleFontStyle font) {
        mFont = font == null ? SubtitleFontStyle.STYLE_DEFAULT : font;
    }

    /** Factor applied to the caption's text size; 1 keeps it. */
    public float getSize() {
        return mSize;
    }

    /** Values not above 0 (and NaN) give 1. */
    public void setSize(float size) {
        mSize = (size > 0) ? size : 1.0f;
    }
}
