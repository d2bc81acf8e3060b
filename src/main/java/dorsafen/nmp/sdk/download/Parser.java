package dorsafen.nmp.sdk.download;

import android.util.Patterns;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;

/**
 * This class is used to parse info from HLS playlist (aka manifest).
 * 
 */
public class Parser {
	/** TAG for logging. */
	private static final String TAG = "Parser";

	/** Master and media playlist tags **/
	private static final String G_TAGS[] = {"#EXTM3U",  // 0
											"#EXTINF",  // 1
											"#EXT-X-BYTERANGE",  // 2
											"#EXT-X-TARGETDURATION",  // 3
											"#EXT-X-MEDIA-SEQUENCE",  // 4
											"#EXT-X-KEY",  // 5
											"#EXT-X-PROGRAM-DATE-TIME",  // 6
											"#EXT-X-ALLOW-CACHE",  // 7
											"#EXT-X-PLAYLIST-TYPE",  // 8
											"#EXT-X-ENDLIST", //9
											"#EXT-X-MEDIA", //10
											"#EXT-X-STREAM-INF",  //11
											"#EXT-X-DISCONTINUITY",  //12
											"#EXT-X-I-FRAMES-ONLY",   //13
								            "#EXT-X-I-FRAME-STREAM-INF",  //14
								            "#EXT-X-VERSION", //15
	}; 
	
	/**
	 * Private constructor
	 */
	private Parser() {
		// Only static methods are meant to be used; any instantiation fails at once.
		throw new IllegalStateException("Parser is a static class and cannot be instantiated");
	}

	/**
	 * Trim the line for consistency, removing extra spaces, etc...  
	 * @param line
	 * @return trimmed line
	 */
	public static String trim(String line) {
		// Null in gives null out.
		String newLine = null;
		if (line != null) {
			// Only leading whitespace is removed; trailing whitespace is kept.
			newLine = line.replaceFirst("^\\s+", "");
			// Removes every backslash anywhere in the line.
			newLine = newLine.replaceAll("\\\\", "");
			// Lines starting with "##" become empty, so callers skipping empty lines drop them.
			if (newLine.startsWith("##")) {
				newLine = "";
			}
		}

		return newLine;
	}
	
	/**
	 * Get tag type from line
	 * @param line
	 * @return tag type in integer format
	 */
	public static int tagType(String line) {
		if (line != null) {
			// The first prefix match wins, and callers switch on these indices.
			// "#EXT-X-MEDIA-SEQUENCE" (4) must stay before "#EXT-X-MEDIA" (10) or sequence lines
			// would classify as 10.
			for (int i=0;i<G_TAGS.length;i++) {
				if (line.startsWith(G_TAGS[i])) {
					return i;
				}
			}
		}
		// -1 for null, URI lines and any unlisted tag.
		return -1;	
	}
	
	/**
	 * Parse masterplaylist media line exemple
	 * #EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="Subtitles",NAME="English",URI="url"
	 * @param line containing media information
	 * @return map of all data or null if line is null
	 */
	public static Map<String, String> parseMEDIA(String line) {
		if (line != null) {
			Map<String, String> mediaMap = new HashMap<String, String>();
			// Each attribute takes only its first match. TYPE values other than AUDIO, VIDEO or
			// SUBTITLES are not stored, and empty quoted values are absent.
			Pattern mediaTypePattern = Pattern.compile("TYPE=(AUDIO|VIDEO|SUBTITLES)");
			Matcher mediaTypeMatcher = mediaTypePattern.matcher(line);
			if (mediaTypeMatcher.find()) {
				mediaMap.put("TYPE",mediaTypeMatcher.group(1));
			}
			Pattern mediaGrpIdPattern = Pattern.compile("GROUP-ID=\"([^\"]+)\"");
			Matcher mediaGrpIdMatcher = mediaGrpIdPattern.matcher(line);
			if (mediaGrpIdMatcher.find()) {
				mediaMap.put("GROUP-ID",mediaGrpIdMatcher.group(1));
			}			
			Pattern mediaNamePattern = Pattern.compile("NAME=\"([^\"]+)\"");
			Matcher mediaNameMatcher = mediaNamePattern.matcher(line);
			if (mediaNameMatcher.find()) {
				mediaMap.put("NAME",mediaNameMatcher.group(1));
			}	
			Pattern mediaUrlPattern = Pattern.compile("URI=\"([^\"]+)\"");
			Matcher mediaUrlMatcher = mediaUrlPattern.matcher(line);
			if (mediaUrlMatcher.find()) {
				mediaMap.put("URI",mediaUrlMatcher.group(1));
			}
			return mediaMap;
		}
		return null;
	
	}
	
	/**
	 * Parses the EXT-X-STREAM-INF tag to return a map of attributes
	 * @param line tag contents
	 * @return mappings of all the attributes, null if line is null 
	 */
	public static Map<String, String> parseStreamInf(String line) {

		if (line != null) {
			// A quoted value may contain commas; unquoted values end at a comma.
			// BANDWIDTH=1280000,CODECS="avc1.4d401f,mp4a.40.2" gives two entries.
			Pattern streamInfPattern = Pattern.compile("([A-Z0-9\\-]+)=(?:(?:\"([^\"]+)\")|([^,]+))");
			Matcher streamInfMatcher = streamInfPattern.matcher(line);
			Map<String, String> map = new HashMap<String, String>();
			while (streamInfMatcher.find()) {
				String key = streamInfMatcher.group(1);
				String value = streamInfMatcher.group(2);
				if (value == null) {
					value = streamInfMatcher.group(3);
				}
				if (!value.isEmpty()) {
					NMPLog.d(TAG, "key: " + key + " , value= " + value);
					map.put(key, value);	
				}
			}
			return map;
		}
		return null;
		
	
	}
	
	
	/**
	 * Parse sequence number
	 * @param line
	 * @return sequence number
	 */
	public static String getFirstSequenceNumber (String line) {
		
		// "#EXT-X-MEDIA-SEQUENCE:42" returns "42"; "" when the tag or digits are absent.
		Pattern sequencePattern = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:\\d+");
		Matcher sequenceMatcher = sequencePattern.matcher(line);

		if (sequenceMatcher.find()) {
			String [] tagValues =  sequenceMatcher.group().split(":");
			if (tagValues.length > 1) {
				return tagValues[1];
			}
		}
		return "";		
	}
	
	/**
	 * Parse encryption tag exemple
	 * #EXT-X-KEY:METHOD=AES-128,URI="url",IV=0x376896976bccf09e0cce3b66e65e85d5,keyformat="com.apple.streamingkeydelivery",keyformatversions="1"
	 * @param line containing encryption information
	 * @return map of the found data, empty if nothing matches
	 */
	public static Map<String, String> parseKEY(String line) {
		Map<String, String> keyMap = new HashMap<String, String>();
		// Matches "contentID=" or "key=" in any case. The value ends at the first &, |, ^ or quote
		// and is stored under "contentID" either way. Only the first match counts.
		Pattern singleSaxPattern = Pattern.compile("((?i)contentID|(?i)key)=([^&|^\"]+)");
		Matcher singleSaxMatcher = singleSaxPattern.matcher(line);
		if (singleSaxMatcher.find()) {
			NMPLog.d(TAG, "contentID count " + singleSaxMatcher.groupCount());
			NMPLog.d(TAG, "key " + singleSaxMatcher.group(1));
			NMPLog.d(TAG, "contentID value " + singleSaxMatcher.group(2));
			keyMap.put("contentID", singleSaxMatcher.group(2));
		}

		// The prm value runs up to the next quote or the end of line.
		Pattern drmPattern = Pattern.compile("(?i)prm=([^\"]+)");
		Matcher drmMatcher = drmPattern.matcher(line);
		if (drmMatcher.find()) {
			NMPLog.d(TAG, "prmSyntax " + drmMatcher.group(1));
			keyMap.put("prmSyntax", drmMatcher.group(1));
		}
		return keyMap;
		
	}
	
	/**
	 * Parse extinf tag exemple
	 * #EXTINF:10, getting segment duration
	 * @param line containing the EXTINF tag
	 * @return segment duration, 0 if it cannot be found
	 */
	public static int parseINF(String line) {
		// Only the integer part is read: "#EXTINF:9.97," gives 9. Digits beyond int range make
		// parseInt throw NumberFormatException.
		Pattern extinfPattern = Pattern.compile("#EXTINF:(\\d+)");
		Matcher extinfMatcher = extinfPattern.matcher(line);
		if (extinfMatcher.find()) {
			String duration =  extinfMatcher.group(1);
			return Integer.parseInt(duration);
		}
		return 0;
	}
	
	/**
	 * Parse #EXT-X-BYTERANGE tag exemple
	 * #EXT-X-BYTERANGE:752321@1471976
	 * @param line containing byte range information
	 * @return map with length "n" and offset "o", empty if nothing matches
	 */
	public static Map<String, String> parseBYTERANGE(String line) {
		Map<String, String> keyMap = new HashMap<String, String>();
		
		// Both numbers are optional: "#EXT-X-BYTERANGE:752321" gives n="752321" and o="". Values
		// stay strings and may be empty.
		Pattern byteRangePattern = Pattern.compile ("#EXT-X-BYTERANGE:(\\d*)[@]?(\\d*)");
		Matcher byteRangedMatcher = byteRangePattern.matcher(line);
		if (byteRangedMatcher.find()) {
			keyMap.put ("n", byteRangedMatcher.group(1));
			keyMap.put ("o",byteRangedMatcher.group(2));
		}			
		return keyMap;
		
	}
	
	/**
	 * Check the url is a media file.
	 * @param URI
	 * @return media 
	 */
	public static boolean isMediaUrl(final String uri) {
		// True for any URI containing "m3u" anywhere, including in a query, or ending in mp4 or
		// mov. A false result is logged at warning level.
		if (uri != null && (uri.matches(".*.m3u8?$") ||
				String.valueOf(uri).matches(".*.mp4$") ||
				String.valueOf(uri).matches(".*.mov$") ||
				String.valueOf(uri).contains("m3u8") ||
				String.valueOf(uri).contains("m3u"))) {
				return true;
		} else {
			NMPLog.w(TAG, "return false with " + uri);
			return false;
		}
	}
	

	/**
	 * Validate URL
	 * @param CharSequence url
	 * @return boolean isValid
	 */
	public static boolean isValidUrl (CharSequence url) {
		// Android's WEB_URL pattern must match the whole string, not a part.
		return Patterns.WEB_URL.matcher(url).matches();
	}
	
	
	/**
	 * Check the url is a mp4 or mov.
	 * @param URI
	 * @return media 
	 */
	public static boolean isMp4Url(final String url) {
		// Case-sensitive: a URL ending in ".MP4" returns false.
		if (url != null && (url.matches(".*.mp4$") ||
				String.valueOf(url).matches(".*.mov$"))) {
				return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check the url is a segement or not.
	 * @param URI
	 * @return boolean isSegmentUrl
	 */
	public static boolean isSegmentUrl(final String uri) {
		// Any string with a dot counts, so a bare host name also qualifies.
		return (uri != null && uri.contains("."));
	}
	
	
	/**
	 * Check the url is absolute path or not.
	 * @param URI
	 * @return boolean isAbsolutePath
	 */
	public static boolean isAbsolutePath(final String uri) {
		// Only http and https schemes, in any case, count as absolute.
		return (uri != null && uri.matches("^(?i)https?://.*"));
	}
}
