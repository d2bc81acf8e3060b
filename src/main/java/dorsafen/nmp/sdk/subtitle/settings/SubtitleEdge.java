/*
 * Holds the edge kind and ARGB edge colour kept by SubtitleSettings, which default to no edge in
 * opaque black.
 */
package dorsafen.nmp.sdk.subtitle.settings;

/**
 * Character edge setting: its kind and ARGB colour.
 */
public class SubtitleEdge {
    private SubtitleEdgeAttribute mAttribute = SubtitleEdgeAttribute.EDGE_NONE;
    private int mColor = SubtitleColor.BLACK.getValue();

    public SubtitleEdgeAttribute getAttribute() {
        return mAttribute;
    }

    public void setAttribute(SubtitleEdgeAttribute attribute) {
        // Null falls back to EDGE_NONE, so getAttribute never returns null.
        mAttribute = attribute == null ? SubtitleEdgeAttribute.EDGE_NONE : attribute;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Any int is stored as given.
     */
    public void setColor(int color) {
        mColor = color;
    }
}
