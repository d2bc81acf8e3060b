package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

/**
 * Rewrites a stored HLS playlist so that it points at the downloaded files.
 */
public interface IPlaylistModifier {

    /**
     * @param playlistReader the playlist as stored
     * @param params         what the rewrite needs ("Bitrate" for a master playlist, "MediaFolder"
     *                       for a media playlist)
     * @return the new playlist text
     */
    StringBuffer modifyPlayListContent(BufferedReader playlistReader, Map<String, String> params) throws IOException;
}
