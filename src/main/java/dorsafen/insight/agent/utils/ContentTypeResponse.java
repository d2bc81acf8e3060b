package dorsafen.insight.agent.utils;

/**
 * Answer of ContentTypeHelper.getContentType.
 */
public interface ContentTypeResponse {

    /**
     * @param contentType ContentTypeHelper.HLS, DASH or UNKNOWN
     */
    void onReponse(int contentType);
}
