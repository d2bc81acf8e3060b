/*
 * Turns a media URL into its HLS playlist URL by folding numbered "banners" names into plain
 * "banners" and appending the playlist file name.
 */
package net.ixvino.artisdk.impl.util;

public class HlsUrlConverter {

    private static final String logTag = "HDK:: " + HlsUrlConverter.class.getSimpleName();

    public static String convertToHls(String url) {
        String urlConvertedToHls = url;

        try {
            urlConvertedToHls = urlConvertedToHls.replace("banners1", "banners");
            urlConvertedToHls = urlConvertedToHls.replace("banners2", "banners");
            urlConvertedToHls = urlConvertedToHls.replace("banners3", "banners");
            urlConvertedToHls = urlConvertedToHls.replace("banners4", "banners");

            urlConvertedToHls = urlConvertedToHls.concat("/index.m3u8");

            Logger.debug(logTag, "Url converted: " + urlConvertedToHls);

        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }

        return urlConvertedToHls;

    }
}
