/*
 * Turns the bytes of an SRT subtitle file into timed cues whose body is a small TTML document.
 * parseCaptions reads the text line by line as a state machine. An index line starts a cue, a line
 * with "-->" sets its start and end through timeToLong, and text lines are escaped and collected
 * as paragraphs. A blank line or the end of input turns the collected text into a cue via
 * generateXML, so cues come out in file order.
 */
package dorsafen.nmp.sdk.caption.external;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

/**
 * Class to parse SRT subtitle files
 */
public final class SRTParser {
    private static final String TAG = "SRTParser";

    private SRTParser() {
        throw new IllegalStateException(
                "SRTParser is a static class and cannot be instantiated");
    }

    /**
     * Parse given content
     *
     * @param data content to parse
     * @return array of cues
     */
    public static NMPTimedText[] parseCaptions(byte[] data) {
        // A null array yields an empty result rather than null, so every path returns an array the
        // caller can iterate.
        if (data == null) {
            NMPLog.e(TAG, "Invalid content");
            return new NMPTimedText[0];
        }

        BufferedReader reader = new BufferedReader(new UnicodeReader(
                new ByteArrayInputStream(data), Charset.defaultCharset()
                        .name()));
        List<NMPTimedText> output = new ArrayList<NMPTimedText>();

        try {
            // finishTimeMs also serves as cue state: it is nonzero from a parsed timing line until
            // that cue is emitted.
            int startTimeMs = 0, finishTimeMs = 0;
            String subtitleLines = "";

            String line = null;
            for (;;) {
                line = reader.readLine();

                if (line == null) {
                    break;
                }

                // The pattern also matches an empty line, hence the length check. An all-digit
                // line is taken as an index only before the current cue's timing line.
                if (Pattern.compile("[0-9]*").matcher(line).matches()) {
                    if (line.length() > 0 && finishTimeMs == 0) {
                        // This is just the subtitle index; it starts a new cue
                        startTimeMs = 0;
                        finishTimeMs = 0;
                        subtitleLines = "";
                        continue;
                    }
                }

                int pos = line.indexOf("-->");

                if (pos > -1) {
                    String[] times = line.split("-->");
                    // Lines before the timing line, such as the index after a cue without text,
                    // are not this cue's text.
                    subtitleLines = "";

                    startTimeMs = (int) (timeToLong(times[0]));

                    // Some timing lines carry position fields after the end time, as in
                    // "00:00:05,000 --> 00:00:07,000 X1:100". Cutting at "X1:" leaves "
                    // 00:00:07,000 ", which timeToLong can parse instead of returning 0.
                    if (times[1].indexOf("X1:") > -1) {
                        times[1] = times[1].split("X1:")[0];
                    }

                    finishTimeMs = (int) (timeToLong(times[1]));
                } else if (line == null || line.trim().length() == 0) {
                    // A cue is emitted only with text and a nonzero end time, so a cue whose end
                    // parsed to 0 is dropped; resetting finishTimeMs lets the next all-digit line
                    // count as an index.
                    if (!subtitleLines.isEmpty() && finishTimeMs != 0) {
                        int originX = 0;
                        int originY = 10;
                        int extentWidth = 100;
                        int extentHeight = 80;
                        String body = generateXML(originX, originY,
                                extentWidth, extentHeight, subtitleLines);
                        NMPTimedText cue = new NMPTimedText(
                                8, startTimeMs,
                                finishTimeMs, body);
                        output.add(cue);
                        subtitleLines = "";
                        finishTimeMs = 0;
                    }
                } else {
                    // The ampersand is escaped first so that the entities added for < and > are
                    // not escaped again; each source line becomes its own black-backed paragraph.
                    subtitleLines += "<p tts:backgroundColor=\"black\">"
                            + line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                            + "</p>";
                }
            }

            // The last cue may end without a trailing blank line, so it is flushed here under the
            // same conditions.
            if (!subtitleLines.isEmpty() && finishTimeMs != 0) {
                int originX = 0;
                int originY = 10;
                int extentWidth = 100;
                int extentHeight = 80;
                String body = generateXML(originX, originY, extentWidth,
                        extentHeight, subtitleLines);

                NMPTimedText cue = new NMPTimedText(8,
                        startTimeMs, finishTimeMs, body);
                output.add(cue);
            }
        } catch (IOException e) {
            NMPLog.e(TAG, "parse SRT file error" + e.getMessage());
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException: " + e.getMessage());
            }
        }

        NMPTimedText[] cues = new NMPTimedText[output.size()];
        return output.toArray(cues);
    }

    /**
     * Wraps the paragraphs in a complete TTML document with one region whose origin and extent are
     * given as percentages; both callers pass an origin of 0% by 10% and an extent of 100% by 80%.
     */
    private static String generateXML(int originX, int originY,
            int extentWidth, int extentHeight, String subtitleLines) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<tt xmlns=\"http://www.w3.org/ns/ttml\" "
                + "xmlns:tts=\"http://www.w3.org/ns/ttml#styling\" "
                + "xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" "
                + "ttp:cellResolution=\"32 19\">"
                + "<head><layout>"
                + "<region xml:id=\"4b7de2a5-cd60-4c5b-9ad7-eca5c26a24f8\">"
                + "<style tts:origin=\""
                + originX
                + "% "
                + originY
                + "%\"/>"
                + "<style tts:extent=\""
                + extentWidth
                + "% "
                + extentHeight
                + "%\"/>"
                + "<style tts:lineHeight=\"125%\"/>"
                + "<style tts:textAlign=\"center\"/>"
                + "<style tts:backgroundColor=\"dorsafenDefault\"/>"
                + "<style tts:color=\"white\"/>"
                + "</region></layout></head>"
                + "<body><div region=\"4b7de2a5-cd60-4c5b-9ad7-eca5c26a24f8\">"
                + subtitleLines + "</div></body></tt>";

        return xml;
    }

    /**
     * Parses an SRT time into milliseconds by removing whitespace, splitting on colons into hours,
     * minutes and seconds, then splitting the seconds on the comma; "00:01:02,500" gives 0 + 60000
     * + 2000 + 500 = 62500.
     */
    protected static long timeToLong(String time) {
        time = time.replaceAll("\\s+", "");
        String[] tokens = time.split(":");
        if (tokens == null) {
            return 0;
        }
        // Fewer than three colon-separated fields, as in "01:02,500", yields 0.
        if (tokens.length < 3) {
            return 0;
        }

        int hour = 0;
        int minute = 0;
        int second = 0;
        int subSecond = 0;
        long result = 0;
        try {
            hour = Integer.parseInt(tokens[0]);
            minute = Integer.parseInt(tokens[1]);
            String[] sec_sub = tokens[2].split(",");
            if (sec_sub != null) {
                if (sec_sub.length > 1) {
                    second = Integer.parseInt(sec_sub[0]);
                    subSecond = Integer.parseInt(sec_sub[1]);
                } else if (sec_sub.length == 1) {
                    second = Integer.parseInt(sec_sub[0]);
                    subSecond = 0;
                }
            }

            result = (hour * 60L * 60 * 1000) + (minute * 60L * 1000)
                    + (second * 1000L) + subSecond;
        } catch (NumberFormatException e) {
            NMPLog.e(TAG, e.getMessage());
        }

        return result;
    }
}
