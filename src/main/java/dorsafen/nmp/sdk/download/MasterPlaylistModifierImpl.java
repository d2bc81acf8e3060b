/*
 * Rewrites an HLS master playlist so that only the variant whose bandwidth equals the requested
 * bitrate remains. Lines are read one by one, trimmed and classified by Parser.tagType. Most tag
 * types pass through unchanged, media renditions get indexed names and local URIs, and stream
 * entries with their following url line are kept only for the selected bandwidth. Output lines end
 * in CRLF.
 */
package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import dorsafen.nmp.sdk.NMPLog;

public class MasterPlaylistModifierImpl implements IPlaylistModifier {
    private static final String TAG = "MasterPlaylistModifierImpl";

    /**
     * params must hold a numeric "Bitrate": a missing one throws IOException and a non-numeric one
     * throws NumberFormatException. A reader that is not ready yields an empty buffer.
     */
    @Override
    public StringBuffer modifyPlayListContent(BufferedReader bufReader, Map<String, String> params)
            throws IOException {
        String line = null;

        StringBuffer regenerateStringBuffer = new StringBuffer();
        int bitrate = 0;

        String bitrateParam = params.get("Bitrate");
        if (bitrateParam != null) {
            bitrate = Integer.parseInt(params.get("Bitrate"));
        } else {
            throw new IOException();
        }

        if (bufReader.ready()) {
            // true means the next plain line is the url belonging to the last tag
            boolean urlPath = false;
            // true means the last EXT-X-STREAM-INF tag carried a bandwidth
            boolean savePath = false;
            int bandwidth = 0;
            // index used to name the EXT-X-MEDIA renditions
            int renditionIndex = 0;
            // key: URI, value: new path of the EXT-X-MEDIA rendition
            Map<String, String> urlPathMap = new HashMap<String, String>();

            while ((line = bufReader.readLine()) != null) {
                String oneLine = Parser.trim(line);
                // Blank lines are dropped from the output.
                if (oneLine.isEmpty()) {
                    continue;
                }

                int tagType = Parser.tagType(oneLine);
                boolean saveLine = false;

                switch (tagType) {
                case 1:
                    // The next line of any unlisted type is treated as a url by the default
                    // branch, so it is kept only while a selected stream is pending and dropped
                    // otherwise.
                    urlPath = true;
                    saveLine = true;
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                case 12:
                    saveLine = true;
                    break;
                case 10: {
                    // EXT-X-MEDIA: rename the rendition and point it to a local path
                    Map<String, String> media = Parser.parseMEDIA(oneLine);
                    String type = media.get("TYPE");
                    String groupId = media.get("GROUP-ID");
                    String name = media.get("NAME");
                    String uri = media.get("URI");
                    // For TYPE=AUDIO, GROUP-ID=aud and NAME=English at index 0, the URI becomes
                    // AUDIO_aud_0.m3u8 and the name becomes English0; the index keeps names and
                    // paths unique across renditions.
                    String newPath = type + "_" + groupId + "_" + renditionIndex + ".m3u8";
                    urlPathMap.put(uri, newPath);
                    String newName = name + renditionIndex;
                    renditionIndex++;
                    // quoteReplacement makes any $ or \ in the new values literal in the
                    // replacement.
                    oneLine = oneLine.replaceAll("NAME=\"[^\"]+\"", Matcher.quoteReplacement("NAME=\"" + newName + "\""))
                            .replaceAll("URI=\"[^\"]+\"", Matcher.quoteReplacement("URI=\"" + newPath + "\""));
                    NMPLog.d(TAG, "modify EXT-X-MEDIA line: " + oneLine);
                    saveLine = true;
                    break;
                }
                case 11: {
                    // EXT-X-STREAM-INF: only the selected stream is kept
                    Map<String, String> inf = Parser.parseStreamInf(oneLine);
                    String bw = inf.get("BANDWIDTH");
                    // A stream tag without BANDWIDTH keeps the bandwidth of the previous one.
                    if (bw != null) {
                        bandwidth = Integer.parseInt(bw);
                        NMPLog.d(TAG, "bandwidth: " + bandwidth);
                        savePath = true;
                    }
                    // Stream tags that do not match are dropped, but they still mark the next line
                    // as their url.
                    if (bandwidth == bitrate) {
                        NMPLog.i(TAG, "Save selected stream: " + bandwidth);
                        regenerateStringBuffer.append(oneLine).append("\r\n");
                    }
                    //target line
                    urlPath = true;
                    break;
                }
                // Lines of this type are dropped.
                case 14:
                    break;
                default:
                    if (urlPath) {
                        //urlPath = true means last tag is followed by this url line
                        if (savePath && (bandwidth == bitrate)) {
                            // A url equal to a rendition's original URI reuses that rendition's
                            // rewritten path; otherwise a bitrate of 800000 gives
                            // VIDEO_800000.m3u8.
                            String name = urlPathMap.get(oneLine);
                            if (name == null) {
                                //name the path by ourself
                                name = "VIDEO_" + bandwidth + ".m3u8";
                            }
                            NMPLog.i(TAG, "urlPath: " + name);
                            regenerateStringBuffer.append(name).append("\r\n");
                            // Reset so that only the first url after a selected stream is written.
                            savePath = false;
                            bandwidth = 0;
                        }
                        // The url line is never copied as it stands; it is either rewritten above
                        // or dropped.
                        urlPath = false;
                        continue;
                    }
                    // Any other line that does not sit in a url slot is copied unchanged.
                    saveLine = true;
                    break;
                }

                if (saveLine) {
                    regenerateStringBuffer.append(oneLine).append("\r\n");
                }
            }
        }

        return regenerateStringBuffer;
    }
}
