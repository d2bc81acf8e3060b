package dorsafen.nmp.sdk.subtitle.settings;

/**
 * How the edge of subtitle characters is drawn.
 */
public enum SubtitleEdgeAttribute {
    EDGE_NONE,
    /** An outline around each character. */
    EDGE_UNIFORM,
    EDGE_DROP_SHADOW,
    EDGE_RAISED,
    EDGE_DEPRESSED
}
