/*
 * Reads feature switches from a text file on external storage. Every check rereads the whole file
 * and tests whether it contains an exact key=value text such as "artiHdkHttps=true". getProtocol
 * derives the URL scheme from one of these switches.
 */
package net.ixvino.artisdk.impl.util;

public class ArtiConfig {

    private final static String logTag = ArtiConfig.class.getSimpleName();

    public static String getProtocol() {
        return isHttps() ? "https" : "http";
    }

    /**
     * This is a substring test, so a switch counts wherever it appears in the file. A missing file
     * gives empty content, so every switch reads as false.
     */
    private static boolean containsArtiParam(String param) {
        boolean res = false;
        try {
            if (param != null) {
                String content = getConfigContent();
                if (content != null) {
                    res = content.contains(param);
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, "isContainsArtiParam", e);
        }

        return res;
    }

    public static boolean isHttps() {
        return containsArtiParam("artiHdkHttps=true");
    }

    public static boolean isLogHdkViewEnabled() {
        return containsArtiParam("artiLogHdkView=true");
    }

    public static boolean isLogHdkEnabled() {
        return containsArtiParam("artiLogHdk=true");
    }

    public static String getConfigContent() {

        return StorageFileReader.readFile(
                "/artiSdkConfigStore/",
                "config"
        );

    }

}
