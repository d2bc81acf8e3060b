package dorsafen.insight.agent.utils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Told how each Dispatcher submission went. type is "events" or "metrics"; body is the JSON that
 * was (or would have been) posted.
 */
public interface IAgentDispatchListener {

    void onSubmissionSuccess(String type, int statusCode, JSONObject body, Header[] headers, byte[] responseBody);

    /**
     * statusCode -1 with null headers and response means the request was never sent.
     */
    void onSubmissionFailure(String type, int statusCode, JSONObject body, Header[] headers, byte[] responseBody, Throwable error);
}
