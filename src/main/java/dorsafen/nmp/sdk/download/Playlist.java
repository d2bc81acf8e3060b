package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;

/**
 * An HLS playlist, master or media, as DownloadManagerImp uses it. It is parsed from a stored file
 * (the local path) or from a stream; relative URIs in it are resolved against its URL. A stored
 * playlist can be rewritten in place so that it names the local files: the master with
 * MasterPlaylistModifierImpl, a media playlist with MediaPlaylistModifierImpl.
 *
 * Tracks are named so that "<mType>_<mName>" is the file (".m3u8") and folder name the rewritten
 * master playlist refers to: "VIDEO_<bandwidth>" for a variant, "<TYPE>_<GROUP-ID>_<n>" for the
 * n-th EXT-X-MEDIA line (counting from 0), and "VIDEO_0" for a media playlist without a master.
 */
public class Playlist {
    private static final String TAG = "Playlist";

    private static final Pattern EXTINF_DURATION = Pattern.compile("#EXTINF:\\s*([0-9]+(?:\\.[0-9]*)?)");
    private static final Pattern PLAYLIST_TYPE = Pattern.compile("#EXT-X-PLAYLIST-TYPE:\\s*([A-Z]+)");

    public enum Type {
        /** Not parsed, unreadable or not an HLS playlist. */
        PLAYLIST_INVALID,
        /** A master playlist: variants (EXT-X-STREAM-INF) and renditions (EXT-X-MEDIA). */
        PLAYLIST_MASTER,
        /** A media playlist: segments. */
        PLAYLIST_MEDIA
    }

    /**
     * A playlist to download: a variant's video playlist or a rendition's.
     */
    public static class MediaTrack {
        /** "VIDEO", or the rendition's TYPE (AUDIO, SUBTITLES). */
        public String mType;
        /** The bandwidth of a variant, "<GROUP-ID>_<n>" of a rendition. */
        public String mName;
        public String mAbsoluteURI;
        /** The rendition's LANGUAGE, or null. */
        public String mLanguage;

        MediaTrack(String type, String name, String absoluteURI, String language) {
            mType = type;
            mName = name;
            mAbsoluteURI = absoluteURI;
            mLanguage = language;
        }

        @Override
        public String toString() {
            return mType + "_" + mName + " " + mAbsoluteURI;
        }
    }

    /**
     * One variant of a master playlist.
     */
    public static class VideoInf {
        /** BANDWIDTH in bps. */
        public int mBitrate;
        /** RESOLUTION, for example "1280x720", or "". */
        public String mResolution;
        public String mAbsoluteURI;

        VideoInf(int bitrate, String resolution, String absoluteURI) {
            mBitrate = bitrate;
            mResolution = resolution;
            mAbsoluteURI = absoluteURI;
        }
    }

    private final String mUrl;
    private final String mLocalPath;

    private Type mType = Type.PLAYLIST_INVALID;
    private final ArrayList<VideoInf> mVideoInfs = new ArrayList<>();
    private final ArrayList<MediaTrack> mRenditions = new ArrayList<>();
    private final ArrayList<Segment> mSegments = new ArrayList<>();
    private int mMediaDuration = 0;
    private boolean mEndList = false;
    private String mPlaylistType = null;
    private String mContentID = null;
    private String mPrmSyntax = null;

    /**
     * A playlist to be parsed from a stream.
     *
     * @param url the playlist's URL, the base of its relative URIs
     */
    public Playlist(String url) {
        this(url, null);
    }

    /**
     * @param url       the playlist's URL, the base of its relative URIs
     * @param localPath the file the playlist is stored in
     */
    public Playlist(String url, String localPath) {
        mUrl = url;
        mLocalPath = localPath;
    }

    /** Parses the stored file. */
    public Type parsePlaylist() {
        if (mLocalPath == null) {
            NMPLog.e(TAG, "No local playlist to parse");
            return reset();
        }
        try (InputStream in = new FileInputStream(mLocalPath)) {
            return parsePlaylist(in);
        } catch (IOException e) {
            NMPLog.e(TAG, "Cannot read " + mLocalPath + ": " + e.getMessage());
            return reset();
        }
    }

    /** Parses a downloaded playlist. */
    public Type parsePlaylist(ByteArrayInputStream stream) {
        return parsePlaylist((InputStream) stream);
    }

    private Type parsePlaylist(InputStream stream) {
        reset();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        boolean first = true;
        boolean hasMediaTags = false;
        Map<String, String> pendingStreamInf = null;
        float pendingDuration = -1;
        boolean pendingByterange = false;
        long byterangeLength = 0;
        long byterangeOffset = 0;
        String lastByterangeUri = null;
        long nextByterangeOffset = 0;
        int mediaLine = 0;
        int segmentCount = 0;
        double totalSeconds = 0;

        try {
            String raw;
            while ((raw = reader.readLine()) != null) {
                String line = Parser.trim(raw);
                if (first && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                if (line.isEmpty()) {
                    continue;
                }
                if (first) {
                    first = false;
                    if (Parser.tagType(line) != 0) {
                        NMPLog.e(TAG, "Not an HLS playlist: " + mUrl);
                        return reset();
                    }
                    continue;
                }

                switch (Parser.tagType(line)) {
                    case 1: { // #EXTINF
                        Matcher m = EXTINF_DURATION.matcher(line);
                        pendingDuration = m.find() ? Float.parseFloat(m.group(1)) : 0;
                        hasMediaTags = true;
                        break;
                    }
                    case 2: { // #EXT-X-BYTERANGE:<n>[@<o>]
                        Map<String, String> range = Parser.parseBYTERANGE(line);
                        String n = range.get("n");
                        String o = range.get("o");
                        if (n != null && !n.isEmpty()) {
                            pendingByterange = true;
                            byterangeLength = Long.parseLong(n);
                            byterangeOffset = (o != null && !o.isEmpty()) ? Long.parseLong(o) : -1;
                        }
                        break;
                    }
                    case 3: // #EXT-X-TARGETDURATION
                    case 4: // #EXT-X-MEDIA-SEQUENCE
                        hasMediaTags = true;
                        break;
                    case 5: { // #EXT-X-KEY
                        Map<String, String> key = Parser.parseKEY(line);
                        if (mContentID == null && key.get("contentID") != null) {
                            mContentID = key.get("contentID");
                        }
                        if (mPrmSyntax == null && key.get("prmSyntax") != null) {
                            mPrmSyntax = key.get("prmSyntax");
                        }
                        break;
                    }
                    case 8: { // #EXT-X-PLAYLIST-TYPE
                        Matcher m = PLAYLIST_TYPE.matcher(line);
                        if (m.find()) {
                            mPlaylistType = m.group(1);
                        }
                        hasMediaTags = true;
                        break;
                    }
                    case 9: // #EXT-X-ENDLIST
                        mEndList = true;
                        hasMediaTags = true;
                        break;
                    case 10: { // #EXT-X-MEDIA (every one counts for the numbering)
                        Map<String, String> media = Parser.parseMEDIA(line);
                        String type = media.get("TYPE");
                        String uri = media.get("URI");
                        if (uri != null && type != null && !"VIDEO".equals(type)) {
                            mRenditions.add(new MediaTrack(type, media.get("GROUP-ID") + "_" + mediaLine,
                                    resolve(uri), attribute(line, "LANGUAGE")));
                        }
                        mediaLine++;
                        break;
                    }
                    case 11: // #EXT-X-STREAM-INF
                        pendingStreamInf = Parser.parseStreamInf(line);
                        break;
                    case -1:
                        if (line.startsWith("#")) {
                            break; // a tag this parser does not know
                        }
                        if (pendingStreamInf != null) {
                            String bandwidth = pendingStreamInf.get("BANDWIDTH");
                            if (bandwidth != null) {
                                String resolution = pendingStreamInf.get("RESOLUTION");
                                mVideoInfs.add(new VideoInf(Integer.parseInt(bandwidth.trim()),
                                        resolution == null ? "" : resolution, resolve(line)));
                            }
                            pendingStreamInf = null;
                        } else if (pendingDuration >= 0) {
                            if (Parser.isSegmentUrl(line)) {
                                String absolute = resolve(line);
                                long offset = 0;
                                long length = 0;
                                if (pendingByterange) {
                                    // Without an offset a range follows the previous one of the same URL.
                                    offset = byterangeOffset >= 0 ? byterangeOffset
                                            : (absolute.equals(lastByterangeUri) ? nextByterangeOffset : 0);
                                    length = byterangeLength;
                                    lastByterangeUri = absolute;
                                    nextByterangeOffset = offset + length;
                                }
                                // Rounded on the running total, so the whole seconds add up to the
                                // rounded playlist duration.
                                int duration = (int) (Math.round(totalSeconds + pendingDuration) - Math.round(totalSeconds));
                                totalSeconds += pendingDuration;
                                mSegments.add(new Segment(absolute, segmentCount + "_" + localName(line),
                                        duration, pendingByterange, offset, length));
                                mMediaDuration += duration;
                                segmentCount++;
                            }
                            pendingDuration = -1;
                            pendingByterange = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | NumberFormatException e) {
            NMPLog.e(TAG, "Error parsing playlist " + mUrl + ": " + e.getMessage());
            return reset();
        }

        if (first) {
            return reset(); // empty
        }
        if (!mVideoInfs.isEmpty()) {
            mType = Type.PLAYLIST_MASTER;
        } else if (hasMediaTags || !mSegments.isEmpty()) {
            mType = Type.PLAYLIST_MEDIA;
        } else {
            mType = Type.PLAYLIST_INVALID;
        }
        NMPLog.d(TAG, "parsed " + mUrl + " as " + mType + ", variants " + mVideoInfs.size()
                + ", renditions " + mRenditions.size() + ", segments " + mSegments.size());
        return mType;
    }

    public Type getType() {
        return mType;
    }

    /**
     * The variants of a master playlist, in playlist order. A media playlist counts as one variant
     * of bitrate 0 at the playlist's own URL.
     */
    public ArrayList<VideoInf> getVideoInfs() {
        ArrayList<VideoInf> result = new ArrayList<>();
        if (mType == Type.PLAYLIST_MASTER) {
            result.addAll(mVideoInfs);
        } else if (mType == Type.PLAYLIST_MEDIA) {
            result.add(new VideoInf(0, "", mUrl));
        }
        return result;
    }

    /**
     * The playlists to download for a bitrate: every rendition, then the video playlist of the
     * first variant with that bandwidth (last, as it normally has the most segments). Bitrate 0
     * gives every rendition and every variant's video playlist. A media playlist gives itself,
     * named VIDEO_0.
     */
    public ArrayList<MediaTrack> getStreamInfs(int bitrate) {
        ArrayList<MediaTrack> result = new ArrayList<>();
        if (mType == Type.PLAYLIST_MEDIA) {
            result.add(new MediaTrack("VIDEO", "0", mUrl, null));
            return result;
        }
        if (mType != Type.PLAYLIST_MASTER) {
            return result;
        }
        result.addAll(mRenditions);
        ArrayList<String> names = new ArrayList<>();
        for (VideoInf videoInf : mVideoInfs) {
            String name = String.valueOf(videoInf.mBitrate);
            if ((bitrate == 0 || videoInf.mBitrate == bitrate) && !names.contains(name)) {
                names.add(name);
                result.add(new MediaTrack("VIDEO", name, videoInf.mAbsoluteURI, null));
                if (bitrate != 0) {
                    break;
                }
            }
        }
        return result;
    }

    /** The segments of a media playlist, in order; null when it has none. */
    public Segment[] getTrackSegments() {
        if (mType != Type.PLAYLIST_MEDIA || mSegments.isEmpty()) {
            return null;
        }
        return mSegments.toArray(new Segment[mSegments.size()]);
    }

    public int getSegmentsNum() {
        return mSegments.size();
    }

    /** The sum of the segment durations, in seconds. */
    public int getMediaDuration() {
        return mMediaDuration;
    }

    /** The DRM content id from the playlist's EXT-X-KEY, or null. */
    public String getContentID() {
        return mContentID;
    }

    /** The PRM syntax from the playlist's EXT-X-KEY, or null. */
    public String getPrmSyntax() {
        return mPrmSyntax;
    }

    /** A media playlist that may still grow: no EXT-X-ENDLIST and not of type VOD. */
    public boolean isLive() {
        return mType == Type.PLAYLIST_MEDIA && !mEndList && !"VOD".equals(mPlaylistType);
    }

    /**
     * Rewrites the stored master playlist so that it keeps only the variant of this bitrate and
     * names the local media playlists.
     */
    public boolean modifyMasterPlaylist(int bitrate) {
        Map<String, String> params = new HashMap<>();
        params.put("Bitrate", String.valueOf(bitrate));
        return modify(new MasterPlaylistModifierImpl(), params);
    }

    /**
     * Rewrites the stored media playlist so that its segments name the local files in mediaFolder
     * (relative to the playlist).
     */
    public boolean modifyMediaPlaylist(String mediaFolder) {
        Map<String, String> params = new HashMap<>();
        params.put("MediaFolder", mediaFolder);
        return modify(new MediaPlaylistModifierImpl(), params);
    }

    private boolean modify(IPlaylistModifier modifier, Map<String, String> params) {
        if (mLocalPath == null) {
            NMPLog.e(TAG, "No local playlist to modify");
            return false;
        }
        StringBuffer content;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(mLocalPath), StandardCharsets.UTF_8))) {
            content = modifier.modifyPlayListContent(reader, params);
        } catch (IOException | RuntimeException e) {
            NMPLog.e(TAG, "Cannot modify " + mLocalPath + ": " + e);
            return false;
        }
        if (content.length() == 0) {
            NMPLog.e(TAG, "Modified playlist is empty, keeping " + mLocalPath);
            return false;
        }
        File target = new File(mLocalPath);
        File temp = new File(target.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write(content.toString());
        } catch (IOException e) {
            NMPLog.e(TAG, "Cannot write " + temp + ": " + e.getMessage());
            temp.delete();
            return false;
        }
        if (!temp.renameTo(target)) {
            NMPLog.e(TAG, "Cannot replace " + target);
            temp.delete();
            return false;
        }
        return true;
    }

    private Type reset() {
        mType = Type.PLAYLIST_INVALID;
        mVideoInfs.clear();
        mRenditions.clear();
        mSegments.clear();
        mMediaDuration = 0;
        mEndList = false;
        mPlaylistType = null;
        mContentID = null;
        mPrmSyntax = null;
        return mType;
    }

    /** A URI of the playlist made absolute against the playlist's URL. */
    private String resolve(String uri) {
        if (Parser.isAbsolutePath(uri) || mUrl == null) {
            return uri;
        }
        try {
            return new URI(mUrl).resolve(new URI(uri)).toString();
        } catch (URISyntaxException | IllegalArgumentException e) {
            int query = mUrl.indexOf('?');
            String base = query >= 0 ? mUrl.substring(0, query) : mUrl;
            if (uri.startsWith("/")) {
                int hostEnd = base.indexOf('/', base.indexOf("://") + 3);
                return (hostEnd > 0 ? base.substring(0, hostEnd) : base) + uri;
            }
            return base.substring(0, base.lastIndexOf('/') + 1) + uri;
        }
    }

    /** The last path part of a segment URI without its query, as MediaPlaylistModifierImpl names it. */
    private static String localName(String line) {
        int pathIndex = line.lastIndexOf('/');
        String name = pathIndex == -1 ? line : line.substring(pathIndex + 1);
        int stopIndex = name.indexOf('?');
        return stopIndex != -1 ? name.substring(0, stopIndex) : name;
    }

    /** A quoted or plain attribute of a tag line, or null. */
    private static String attribute(String line, String name) {
        Matcher m = Pattern.compile("(?:^|[:,])" + name + "=(?:\"([^\"]*)\"|([^,]*))").matcher(line);
        if (m.find()) {
            return m.group(1) != null ? m.group(1) : m.group(2);
        }
        return null;
    }
}
