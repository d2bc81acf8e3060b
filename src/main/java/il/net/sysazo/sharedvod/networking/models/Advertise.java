package il.net.sysazo.sharedvod.networking.models;

/**
 * The splash advertise offer from the GD: its image, where a tap leads (a deep link, or an
 * external url when urlType says "external") and how long it stays up, in seconds.
 */
public class Advertise {

    private int delayTimeInSec;
    private String imagePath;
    private String urlType;
    private String urlDeepLink;
    private String externalUrl;

    public Advertise(int delayTimeInSec, String imagePath, String urlType, String urlDeepLink, String externalUrl) {
        this.delayTimeInSec = delayTimeInSec;
        this.imagePath = imagePath;
        this.urlType = urlType;
        this.urlDeepLink = urlDeepLink;
        this.externalUrl = externalUrl;
    }

    public int getDelayTimeInSec() {
        return delayTimeInSec;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getUrlDeepLink() {
        return urlDeepLink;
    }

    public String getExternalUrl() {
        return externalUrl;
    }
}
