package dorsafen.nmp.sdk.caption;

import dorsafen.nmp.sdk.NMPTimedText;

/**
 * A caption view CaptionRenderer drives. Implementations are Views added to the player layout.
 */
public interface ICaptionRenderer {

    /** Freezes the caption on screen, with its remaining display time. */
    void pause();

    /** Lets a paused caption run out its remaining display time. */
    void start();

    /** Removes whatever caption is shown. */
    void clean();

    /** Shows a caption; CaptionRenderer passes an SMPTEParser built from the timed text. */
    void setData(NMPTimedText data);

    /** The part of the view, in pixels, where the video is drawn; captions are laid out in it. */
    void setVideoDisplayArea(int x, int y, int width, int height);
}
