package dorsafen.nmp.sdk;

/**
 * Receives the playlist tags an application registered for with NMPVideoView.addTagListener.
 */
public interface NMPTagListener
{
    /**
     * @param tags the matching tag lines, one per line
     */
    void onTags(String tags);
}
