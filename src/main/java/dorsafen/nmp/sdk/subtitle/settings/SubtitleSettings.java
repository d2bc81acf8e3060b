package dorsafen.nmp.sdk.subtitle.settings;

/**
 * The user's subtitle appearance settings, one set per process. The caption renderers read them
 * each time they draw, so a change applies to the next caption. By default every setting keeps
 * what the caption document says.
 */
public final class SubtitleSettings {
    private static SubtitleSettings sInstance = null;

    private final SubtitleText mText = new SubtitleText();
    private final SubtitleArea mBackground = new SubtitleArea();
    private final SubtitleArea mWindow = new SubtitleArea();
    private final SubtitleEdge mEdge = new SubtitleEdge();

    private SubtitleSettings() {
    }

    public static synchronized SubtitleSettings getInstance() {
        if (sInstance == null) {
            sInstance = new SubtitleSettings();
        }
        return sInstance;
    }

    /** Text colour, opacity, font and size. */
    public SubtitleText getText() {
        return mText;
    }

    /** The box right behind the text. */
    public SubtitleArea getBackground() {
        return mBackground;
    }

    /** The caption region's box. */
    public SubtitleArea getWindow() {
        return mWindow;
    }

    public SubtitleEdge getEdge() {
        return mEdge;
    }

    /** Puts every setting back to its default. */
    public void reset() {
        mText.setColor(SubtitleColor.DEFAULT);
        mText.setOpacity(SubtitleOpacity.OPACITY_DEFAULT);
        mText.setFont(SubtitleFontStyle.STYLE_DEFAULT);
        mText.setSize(1.0f);
        mBackground.setColor(SubtitleColor.DEFAULT);
        mBackground.setOpacity(SubtitleOpacity.OPACITY_DEFAULT);
        mWindow.setColor(SubtitleColor.DEFAULT);
        mWindow.setOpacity(SubtitleOpacity.OPACITY_DEFAULT);
        mEdge.setAttribute(SubtitleEdgeAttribute.EDGE_NONE);
        mEdge.setColor(SubtitleColor.BLACK.getValue());
    }
}
