package dorsafen.nmp.sdk.caption;

/**
 * The look of one text block of a caption, recorded by SMPTETextRenderer so that SubtitleView can
 * draw the text itself over an outlined (uniform edge) rendering.
 */
public class TextAttribute {
    /** The block's text, without markup. */
    public String text = "";
    /** ARGB text colour. */
    public int color = 0xFFFFFFFF;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
}
