/*
 * Rewrites an HLS media playlist into a StringBuffer, reading it line by line, classifying lines
 * with Parser.tagType and copying them with CRLF endings. A URL line after #EXTINF becomes a local
 * name: the "MediaFolder" value plus "/", a running counter, "_" and the URL's last path element
 * without its query. #EXT-X-BYTERANGE lines are dropped.
 */
package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

public class MediaPlaylistModifierImpl implements IPlaylistModifier {
	@Override
	public StringBuffer modifyPlayListContent(BufferedReader mediaPlaylistReader, Map<String, String> paramsMap) throws IOException {
		StringBuffer modifiedMedia = new StringBuffer();

		int count = 0;
		String line = "";
		boolean getUrlFlag = false;

		// If the reader is not ready at the start, an empty buffer is returned.
		if (mediaPlaylistReader.ready()) {

            while ((line = mediaPlaylistReader.readLine()) != null) {
                line = Parser.trim(line);
				if (line.isEmpty()) {
					continue;
				}
				switch (Parser.tagType(line)) {
				//example: #EXT-X-KEY:METHOD=AES-128,URI="urlkey"
				case 5: //#EXT-X-KEY
					// Do nothing
					break;
				case 1: // #EXTINF
					// The next URL line is a segment
					getUrlFlag = true;
					break;
				// continue skips the append at the end of the loop, unlike break, so this line is
				// left out.
				case 2: // #EXT-X-BYTERANGE
					// Dropped from the modified playlist
					continue;
				case 6: // #EXT-X-PROGRAM-DATE-TIME:2015-01-13T14:26:58Z
				case 3: // #EXT-X-TARGETDURATION
				case 8: // #EXT-X-PLAYLIST-TYPE
				case 9: // #EXT-X-ENDLIST
				case 4: // #EXT-X-MEDIA-SEQUENCE
				case 12: // #EXT-X-DISCONTINUITY
					break;
				default: //segment url
					if(paramsMap.get("MediaFolder") != null){
						String mediaFolder = paramsMap.get("MediaFolder");

						if (getUrlFlag && Parser.isSegmentUrl(line)) {
							String newLine = null;
							String path = "";
							if (mediaFolder!=null && !mediaFolder.isEmpty()) {
									path = mediaFolder + "/";
							}

							//remove path:
							int pathIndex = line.lastIndexOf("/");
							if (pathIndex!=-1) {
								newLine = line.substring(pathIndex+1);
								//remove ?
								int stopIndex = newLine.indexOf("?");
								if (stopIndex!=-1) {
									newLine = newLine.substring(0, stopIndex);
								}
							} else {
								newLine = line.split("\\?", 2)[0];
							}
							modifiedMedia.append(path+count+"_"+newLine);
							modifiedMedia.append("\r\n");
							// The counter keeps names apart when segments share a file name.
							count++;
							getUrlFlag = false;
							continue;
						} 
					}
				}

				// Tags and any URL line not rewritten above, such as one without "MediaFolder",
				// are copied unchanged.
				modifiedMedia.append(line);
				modifiedMedia.append("\r\n");
				
			}
		}
		return modifiedMedia;
	}
}
