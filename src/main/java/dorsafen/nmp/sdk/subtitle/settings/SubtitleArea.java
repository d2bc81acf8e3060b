package dorsafen.nmp.sdk.subtitle.settings;

/**
 * Colour and opacity of one subtitle layer (text background or window). The defaults keep what
 * the caption document says.
 */
public class SubtitleArea {
    private int mColor = SubtitleColor.DEFAULT.getValue();
    private SubtitleOpacity mOpacity = SubtitleOpacity.OPACITY_DEFAULT;

    /** ARGB colour, or SubtitleColor.DEFAULT's value. */
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setColor(SubtitleColor color) {
        mColor = (color == null ? SubtitleColor.DEFAULT : color).getValue();
    }

    public SubtitleOpacity getOpacity() {
        return mOpacity;
    }

    public void setOpacity(SubtitleOpacity opacity) {
        mOpacity = opacity == null ? SubtitleOpacity.OPACITY_DEFAULT : opacity;
    }
}
