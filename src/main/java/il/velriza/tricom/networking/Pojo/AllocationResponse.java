package il.velriza.tricom.networking.Pojo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The stream a play request was allocated. getUrl is what the player opens and what the PakCore
 * session is keyed by. The CDN answer is taken as the url as it is; a head-end allocation is read
 * by parseXML.
 */
public class AllocationResponse {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads a head-end allocation. An HLS master playlist ("#EXTM3U") gives the URI of its first
     * variant stream (the one a client starts with). An XML allocation gives the text of its first
     * element whose name ends in "url" (any case), or else the first url, href or src attribute.
     * The url stays null when the document names none.
     */
    public void parseXML(String body) throws XmlPullParserException, IOException {
        if (body == null || body.trim().isEmpty()) {
            throw new XmlPullParserException("empty allocation");
        }
        String text = body.trim();
        if (text.startsWith("#EXTM3U")) {
            url = getFirstVariantUri(text);
            return;
        }
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(text));
        String attributeUrl = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (attributeUrl == null) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    if (name.equalsIgnoreCase("url") || name.equalsIgnoreCase("href") || name.equalsIgnoreCase("src")) {
                        attributeUrl = parser.getAttributeValue(i).trim();
                        break;
                    }
                }
            }
            if (parser.getName().toLowerCase().endsWith("url")) {
                String value = parser.nextText().trim();
                if (!value.isEmpty()) {
                    url = value;
                    return;
                }
            }
        }
        url = attributeUrl;
    }

    /**
     * The first URI line after an #EXT-X-STREAM-INF tag, or null.
     */
    private static String getFirstVariantUri(String playlist) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(playlist));
        boolean streamInf = false;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                streamInf = true;
            } else if (streamInf && !line.isEmpty() && !line.startsWith("#")) {
                return line;
            }
        }
        return null;
    }
}
