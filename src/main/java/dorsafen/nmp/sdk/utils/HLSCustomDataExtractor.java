package dorsafen.nmp.sdk.utils;

import java.util.List;

/**
 * Picks the playlist tags an application listens for out of a source metadata block. The player
 * reports blocks as "TYPE DATA"; NMPVideoView splits off the type and passes the data, which holds
 * one or more tag lines such as "#EXT-X-CUE-OUT:DURATION=30".
 */
public class HLSCustomDataExtractor {

    private final String mMetadataType;
    private final String mMetadataItem;
    private final List<String> mTags;

    /**
     * @param metadataType the block's type (kept for the log; every type is searched)
     * @param metadataItem the block's data
     * @param tags         the tag names listened for, with or without the leading '#', for example
     *                     "EXT-X-CUE-OUT" or "#EXT-X-DATERANGE"
     */
    public HLSCustomDataExtractor(String metadataType, String metadataItem, List<String> tags) {
        mMetadataType = metadataType;
        mMetadataItem = metadataItem;
        mTags = tags;
    }

    /**
     * @return the lines of the data whose tag name is one listened for, joined by newlines in the
     *         order they came; empty when none matches
     */
    public String parse() {
        if (mMetadataItem == null || mTags == null || mTags.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (String rawLine : mMetadataItem.split("\\r?\\n")) {
            String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }
            String name = tagName(line);
            for (String tag : mTags) {
                if (tag != null && !tag.isEmpty() && name.equals(tagName(tag.trim()))) {
                    if (result.length() > 0) {
                        result.append('\n');
                    }
                    result.append(line);
                    break;
                }
            }
        }
        return result.toString();
    }

    public String getMetadataType() {
        return mMetadataType;
    }

    /** "#EXT-X-CUE-OUT:DURATION=30" and "EXT-X-CUE-OUT" both give "EXT-X-CUE-OUT". */
    private static String tagName(String line) {
        String name = line.startsWith("#") ? line.substring(1) : line;
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(0, colon) : name;
    }
}
