package dorsafen.insight.agent;

import java.util.UUID;

import dorsafen.insight.agent.utils.ContentInfoHolder;
import dorsafen.insight.agent.utils.TimeManager;
import dorsafen.insight.agent.utils.UserInfoHolder;
import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPVideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One viewing of one piece of content: the player being watched, what is played and by whom, the
 * session's time accounting, and the queue of playback events the EventsReporter sends. Reporters
 * call in from their own threads, so the event queue is guarded by the instance lock.
 */
public class PlaybackSession {

    private static final String TAG = "InsightPlaybackSession";

    private final String mSessionId = UUID.randomUUID().toString();
    private final NMPVideoView mVideoView;
    private final ContentInfoHolder mContentInfo;
    private final UserInfoHolder mUserInfo;
    private final TimeManager mTimeManager = new TimeManager();

    private JSONArray mEvents = new JSONArray();

    /**
     * The holders are read each time a report is built, so changes made to them later (e.g. the
     * bitrates once known) reach the following reports.
     */
    public PlaybackSession(NMPVideoView videoView, ContentInfoHolder contentInfo, UserInfoHolder userInfo) {
        mVideoView = videoView;
        mContentInfo = contentInfo;
        mUserInfo = userInfo;
    }

    public NMPVideoView getVideoView() {
        return mVideoView;
    }

    public TimeManager getTimeManager() {
        return mTimeManager;
    }

    /**
     * Queues an event, e.g. "playbackStarted", with optional attributes, stamped with the current
     * time in milliseconds.
     */
    public synchronized void addEvent(String name, JSONObject attributes) {
        JSONObject event = new JSONObject();
        try {
            event.put("timestamp", System.currentTimeMillis());
            event.put("type", name);
            if (attributes != null) {
                event.put("attributes", attributes);
            }
            mEvents.put(event);
        } catch (JSONException e) {
            NMPLog.e(TAG, "Error whilst building event " + name + ": " + e.getMessage());
        }
    }

    /**
     * The queue itself, not a copy; resetEvents starts a new queue and leaves this one as it is.
     */
    public synchronized JSONArray getEvents() {
        return mEvents;
    }

    public synchronized void resetEvents() {
        mEvents = new JSONArray();
    }

    /**
     * A new object on each call holding what identifies the session in every report: its id, the
     * content and the user. Reporters add their own fields to it.
     */
    public JSONObject getSessionItems() {
        JSONObject items = new JSONObject();
        try {
            items.put("sessionId", mSessionId);
            if (mContentInfo != null) {
                items.put("content", mContentInfo.toJSON());
            }
            if (mUserInfo != null) {
                // toJSON gives null on failure, which leaves "user" out.
                items.put("user", mUserInfo.toJSON());
            }
        } catch (JSONException e) {
            NMPLog.e(TAG, "Error whilst building session items: " + e.getMessage());
        }
        return items;
    }
}
