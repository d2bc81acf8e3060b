/*
 * Parses deep-link strings into DeepLink objects and holds a separate external URL. Parsing keeps
 * the text from the first "universeId" onward, splits it on "?" into segments, and splits each
 * segment on ":" into a key and a value. A link is built only when the first segment contains
 * "universeId" and at least one pair was read. The result is stored on the app-wide manager from
 * AppController, not necessarily on this instance.
 */
package il.net.sysazo.sharedvod.networking.managers;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLink;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLinkType;
import il.net.sysazo.sharedvod.networking.network_managers.DeepLinkNetworkManager;

import java.util.HashMap;

public class DeepLinkManager {

    public static final String DEEP_LINK_MANAGER_BUNDLE = "DEEP_LINK_BUNDLE";
    public static final String DEEP_LINK_MANAGER = "DEEP_LINK";
    public static final String DEEP_LINK =  "deeplink";
    private static final String DEEP_LINK_EVENT_ID   = "eventId";
    private static final String DEEP_LINK_UNIVERSE_ID    = "universeId";
    private static final String DEEP_LINK_IS_EDITORIAL   = "isEditorial";
    private DeepLink deepLink;
    private String externalUrl = null;

    public DeepLinkManager(){
        DeepLinkNetworkManager.init();
    }

    public void setDeepLink(DeepLink deepLink){
        this.deepLink = deepLink;
    }
    public DeepLink getDeepLink() { return this.deepLink; }

    /**
     * Processing is delegated to the app's metadata manager.
     */
    public void handleDeepLink(){
        AppController.getMetaDataManager().handlerDeepLink();
    }

    /**
     * True only when a link is stored and its universe ID names an existing universe.
     */
    public boolean deepLinkIsAvailable(){
        if (deepLink == null){
            return false;
        }
        return ContentHelperUtils.isUniverseIDExists( deepLink.getUniverseID() );
    }

    public void parseDeepLink(String url) {

        String deepLinkObjectAsString = getRealStringWithoutPrefix(url);
        if (deepLinkObjectAsString == null || deepLinkObjectAsString.isEmpty()) return;

        //split by "?"
        String[] splitByQuestionMark = splitBy(getRealStringWithoutPrefix(url), "\\?");

        if (splitByQuestionMark[0].contains(DEEP_LINK_UNIVERSE_ID)  ) {

            HashMap<String, String> deepLinkKeyValueList = setKeyValueFromString(splitByQuestionMark);
            if (!deepLinkKeyValueList.isEmpty()) {
                DeepLink deepLink = initialDeepLinkObject(deepLinkKeyValueList);
                AppController.getDeepLinkManager().setDeepLink(deepLink);
            }

        }
    }

    /**
     * Removes the text before the first "universeId" by replacing it with "". When the URL already
     * starts with "universeId", that text is empty and the string is returned unchanged.
     */
    private String getRealStringWithoutPrefix(String deepLinkObjectAsString) {
        //split by "universeId"
        String regExDelete = DeepLinkManager.DEEP_LINK_UNIVERSE_ID;
        String[] splitByUniverseId = splitBy(deepLinkObjectAsString,regExDelete);
        if (splitByUniverseId[0]!=null) {
            deepLinkObjectAsString = deepLinkObjectAsString.replace(splitByUniverseId[0],"");
        } else {
            return null;
        }
        return deepLinkObjectAsString;
    }

    /**
     * A segment like "eventId:a:b" keeps only "a" as its value. A segment with no ":" is skipped.
     * A repeated key keeps its last value.
     */
    private HashMap<String, String> setKeyValueFromString(String[] splitByQuestionMark) {

        HashMap<String, String>  deepLinkKeyValueList = new HashMap<>();
        for (String keyValueString : splitByQuestionMark) {
            // fill map with key/value
            if (keyValueString!=null) {
                String[] keyValueArray = splitBy(keyValueString, ":");
                if (keyValueArray.length > 1 && keyValueArray[0]!=null && keyValueArray[1]!=null) {
                    deepLinkKeyValueList.put(keyValueArray[0] , keyValueArray[1]);
                }
            }
        }
        return deepLinkKeyValueList;
    }

    /**
     * An absent isEditorial leaves the type null. The value "1" gives EDITORIAL, and any other
     * value gives NODE.
     */
    private DeepLink initialDeepLinkObject(HashMap<String, String> deepLinkKeyValueList) {

        DeepLinkType deepLinkType = null;
        if (deepLinkKeyValueList.get(DEEP_LINK_IS_EDITORIAL)!=null){
            deepLinkType =  ("1".equals(deepLinkKeyValueList.get(DEEP_LINK_IS_EDITORIAL)))?
                    DeepLinkType.EDITORIAL : DeepLinkType.NODE;
        }
        String eventID = deepLinkKeyValueList.get(DEEP_LINK_EVENT_ID);
        String universeID = deepLinkKeyValueList.get(DEEP_LINK_UNIVERSE_ID);

        return new DeepLink(deepLinkType,eventID,universeID);
    }

    /**
     * The delimiter is a regular expression, which is why "?" is passed escaped.
     */
    private String[] splitBy(String deepLinkObjectAsString, String regExDelete) {
        return deepLinkObjectAsString.split(regExDelete);
    }

    public boolean externalLinkIsAvailable(){
        return externalUrl != null;
    }

    public void setExternalUrl(String url){
        this.externalUrl = url;
    }

    public String getExternalUrl(){
        return externalUrl;
    }

    public void clearExternalUrl(){
        externalUrl = null;
    }
}
