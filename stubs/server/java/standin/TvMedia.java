// Stand-in for the TV portal's media: a title's Widevine-protected DASH stream (/dash/<drmId>/manifest.mpd,
// its audio initialisation segment init.mp4; the stand-in has no media segments and no keys: the TV
// licence stand-in refuses every licence) and a radio channel's MP3 stream (/radio/<channel id>.mp3,
// the last minute of the station as silent MPEG audio frames). Everything is computed from the data.
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

final class TvMedia {

    static final String WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    static final int SAMPLE_RATE = 48000;
    static final int RADIO_SECONDS = 60;

    private final StandIn s;

    TvMedia(StandIn s) {
        this.s = s;
    }

    StandIn.Res answer(StandIn.Req r) {
        String[] parts = r.path.substring(1).split("/");
        if (parts.length == 2 && parts[0].equals("radio") && parts[1].endsWith(".mp3")) {
            JsonObject c = s.data.services.get(parts[1].substring(0, parts[1].length() - 4));
            if (c == null || !c.get("radio").getAsBoolean()) return StandIn.text(404, Edge.TEXT, "no such station " + parts[1]);
            return new StandIn.Res(200, "audio/mpeg", silentMp3(RADIO_SECONDS));
        }
        if (parts.length == 3 && parts[0].equals("dash")) {
            JsonObject t = s.data.titleByDrmId(parts[1]);
            if (t == null) return StandIn.text(404, Edge.TEXT, "unknown stream " + parts[1]);
            if (parts[2].equals("manifest.mpd")) return StandIn.text(200, "application/dash+xml", manifest(t));
            if (parts[2].equals("init.mp4")) return new StandIn.Res(200, "audio/mp4", init());
            return StandIn.text(404, Edge.TEXT, "no media segment " + parts[2] + " (the stand-in holds no media)");
        }
        return StandIn.text(404, Edge.TEXT, "no such media " + r.path);
    }

    /** The key id of a title: fixed by its DRM id. */
    static UUID keyId(String drmId) {
        return UUID.nameUUIDFromBytes(drmId.getBytes(StandardCharsets.UTF_8));
    }

    private static String manifest(JsonObject title) {
        String drmId = Catalog.str(title, "drmId");
        UUID kid = keyId(drmId);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\""
                + " mediaPresentationDuration=\"PT" + Catalog.str(title, "duration") + "S\">\n"
                + " <Period id=\"0\" start=\"PT0S\">\n"
                + "  <AdaptationSet id=\"1\" contentType=\"audio\" mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"heb\">\n"
                + "   <ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\" cenc:default_KID=\"" + kid + "\"/>\n"
                + "   <ContentProtection schemeIdUri=\"urn:uuid:" + WIDEVINE + "\"><cenc:pssh>"
                + Base64.getEncoder().encodeToString(pssh(kid, drmId)) + "</cenc:pssh></ContentProtection>\n"
                + "   <SegmentTemplate timescale=\"1000\" duration=\"6000\" startNumber=\"1\" initialization=\"init.mp4\" media=\"seg$Number$.m4s\"/>\n"
                + "   <Representation id=\"audio\" bandwidth=\"128000\" audioSamplingRate=\"" + SAMPLE_RATE + "\">\n"
                + "    <AudioChannelConfiguration schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"2\"/>\n"
                + "   </Representation>\n"
                + "  </AdaptationSet>\n"
                + " </Period>\n"
                + "</MPD>\n";
    }

    /** A version 0 Widevine pssh box whose data names the key id and the content id. */
    private static byte[] pssh(UUID kid, String contentId) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x12);
        data.write(16);
        data.writeBytes(bytes(kid));
        byte[] content = contentId.getBytes(StandardCharsets.UTF_8);
        data.write(0x22);
        data.write(content.length);
        data.writeBytes(content);
        UUID system = UUID.fromString(WIDEVINE);
        return box("pssh", new byte[4], bytes(system), ByteBuffer.allocate(4).putInt(data.size()).array(), data.toByteArray());
    }

    private static byte[] bytes(UUID u) {
        return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
    }

    private static byte[] box(String type, byte[]... parts) {
        int size = 8;
        for (byte[] p : parts) size += p.length;
        ByteBuffer b = ByteBuffer.allocate(size).putInt(size).put(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] p : parts) b.put(p);
        return b.array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static final int[] MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    /** Fragmented MP4 initialisation segment of one AAC-LC stereo audio track. */
    private static byte[] init() {
        byte[] ftyp = box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), ints(0), "iso6dash".getBytes(StandardCharsets.US_ASCII));
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 0, 0x10000), new byte[]{1, 0, 0, 0}, new byte[8], ints(MATRIX), new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, 0, 0, 0), new byte[]{0, 0, 0, 0, 1, 0, 0, 0}, ints(MATRIX), ints(0, 0));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, SAMPLE_RATE, 0), new byte[]{0x55, (byte) 0xc4, 0, 0});
        byte[] hdlr = box("hdlr", ints(0, 0), "soun".getBytes(StandardCharsets.US_ASCII), new byte[12], "SoundHandler\0".getBytes(StandardCharsets.US_ASCII));
        // ES descriptor: AAC (0x40) audio stream, AudioSpecificConfig AAC-LC 48 kHz stereo
        byte[] esds = box("esds", ints(0), new byte[]{
                0x03, 25, 0, 1, 0,
                0x04, 17, 0x40, 0x15, 0, 0, 0, 0, 1, (byte) 0xf4, 0, 0, 1, (byte) 0xf4, 0, 0x05, 2, 0x11, (byte) 0x90,
                0x06, 1, 2});
        byte[] mp4a = box("mp4a", new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, new byte[8], new byte[]{0, 2, 0, 16, 0, 0, 0, 0},
                ints(SAMPLE_RATE << 16), esds);
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
        byte[] mvex = box("mvex", box("trex", ints(0, 1, 1, 0, 0, 0)));
        return concat(ftyp, box("moov", mvhd, trak, mvex));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** MPEG-1 layer III, 128 kbit/s, 44.1 kHz mono frames holding silence, for the given seconds. */
    private static byte[] silentMp3(int seconds) {
        // Every station gets the same output. frameLength is 144*128000/44100 = 417 bytes, and
        // frames is 60*44100/1152 = 2296. That gives 957432 bytes, in which only the four header
        // bytes of each frame are set and all other bytes stay zero.
        int frameLength = 144 * 128000 / 44100;
        int frames = seconds * 44100 / 1152;
        byte[] out = new byte[frames * frameLength];
        for (int i = 0; i < frames; i++) {
            int at = i * frameLength;
            out[at] = (byte) 0xff;
            out[at + 1] = (byte) 0xfb;
            out[at + 2] = (byte) 0x90;
            out[at + 3] = (byte) 0xc4;
        }
        return out;
    }
}
