/*
 * Runs playback-related requests on a background thread and reports most of their results back as
 * local broadcasts. Clients bind and call the LocalBinder methods. Each method packs its arguments
 * into a JSON object, and buildMessageWithAction wraps the action name and the JSON text in a
 * Bundle and posts it to mServiceHandler. The handler's switch parses the JSON again, calls the
 * PlayingManager, and for most actions sends an ACTION_BROADCAST_PLAYING intent whose
 * EXTRA_ACTION_EXECUTED_PLAYING names the action and whose result sits under an extra keyed by
 * that same action name. When the last client unbinds outside a configuration change, the service
 * goes foreground with a notification, and it leaves the foreground again on the next bind.
 */
package il.net.sysazo.sharedvod.networking.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownloadList;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound service whose public surface is the LocalBinder; onCreate must run before any binder call,
 * because the binder posts to mServiceHandler, which onCreate creates.
 */
public class PlayingService extends Service {

    private static final String PACKAGE_NAME = "com.example.administrator.fetchdatatest";
    private static final String TAG = PlayingService.class.getSimpleName();
    private NotificationManager mNotificationManager;
    /**
     * Intent extra read in onStartCommand; when it is true, the start request stops the service
     * instead of keeping it.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";
    /**
     * The same binder instance is returned on every bind, so all clients share it and all their
     * calls reach this service's handler.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set on a configuration change and cleared on bind and rebind; onUnbind skips going
     * foreground while it is set, so an unbind that follows a configuration change posts no
     * notification.
     */
    private boolean mChangingConfiguration = false;
    /**
     * Created in onCreate on the shared thread's looper; it stays null until then, so binder calls
     * need onCreate to have run.
     */
    private Handler mServiceHandler;
    /**
     * onDestroy only clears this instance's pending messages and leaves the thread running for the
     * next instance.
     */
    private static HandlerThread serviceThread;
    /**
     * ACTION and ARGUMENTS are the Bundle keys that link buildMessageWithAction to handleMessage,
     * so both sides must use these same fields.
     */
    private static String ACTION = "action";
    private static String ARGUMENTS = "args";

    /**
     * Each value serves three roles: the queued message's action, the
     * EXTRA_ACTION_EXECUTED_PLAYING value of the result broadcast, and the extra key under which
     * that broadcast carries the result. Changing a value changes what broadcast receivers must
     * look for.
     */
    public static final String GET_ENTITLEMENTS = "getEntitlements";
    public static final String CREATE_SESSION = "createSession";
    public static final String SEND_LOG_ORDER = "sendLogOrder";
    public static final String SEND_CDR = "sendCdr";
    public static final String CLOSE_SESSION = "closeSession";
    public static final String SEND_KEEP_ALIVE = "sendKeepAlive";
    public static final String SEND_BOOKMARKS = "send_bookmarks";
    public static final String SEND_BOOKMARK_UPDATES = "send_bookmark_updates";
    public static final String GET_XML = "get_xml";


    /**
     * Linear counterparts of the actions above, kept distinct so that result broadcasts for linear
     * and VOD requests can be told apart.
     */
    public static final String GET_LINEAR_ENTITLEMENTS = "getLinearEntitlements";
    public static final String CREATE_LINEAR_SESSION = "createLinearSession";
    public static final String SEND_LINEAR_LOG_ORDER = "sendLinearLogOrder";
    public static final String SEND_LINEAR_CDR = "sendLinearCdr";
    public static final String CLOSE_LINEAR_SESSION = "closeLinearSession";
    public static final String SEND_LINEAR_KEEP_ALIVE = "sendLinearKeepAlive";
    public static final String GET_LINEAR_XML = "get_linear_xml";

    /**
     * Id passed to startForeground in onUnbind; stopForeground(true) in onBind and onRebind
     * removes the notification posted under it.
     */
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * Every result broadcast uses this action, and receivers tell the requests apart by the
     * EXTRA_ACTION_EXECUTED_PLAYING value.
     */
    public static final String ACTION_BROADCAST_PLAYING = "com.example.administrator.fetchdatatest.broadcast_playing";
    public static final String EXTRA_ACTION_EXECUTED_PLAYING = "com.example.administrator.fetchdatatest.action_to_execute_playing";
    
    /**
     * Assigned in onCreate and called only from handleMessage, so manager calls that wait for a
     * reply hold the background thread, not the main thread.
     */
    private PlayingManager playingManager;

    /**
     * Every method here only builds a JSON object and queues a message, then returns at once; any
     * result arrives later as a broadcast. With literal keys and string, object or int values, put
     * does not throw here, so each catch exists only to satisfy the checked JSONException.
     */
    public class LocalBinder extends Binder implements IFetchPlayingDataService {
        /**
         * Gives a bound client direct access to this service instance, for example to call
         * serviceIsRunningInForeground.
         */
        public PlayingService getService() {
            return PlayingService.this;
        }

        /**
         * The URL is stored under "drmID", the key the GET_XML case reads back; the resulting URL
         * is broadcast under the GET_XML extra.
         */
        public void getXML(String smoothUrl){
            JSONObject argumetns = new JSONObject();
            try {
                argumetns.put("drmID", smoothUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_XML, argumetns);
        }

        /**
         * The id and data travel as "contentID" and "opaqueData"; the reply is broadcast as a Gson
         * JSON string under GET_ENTITLEMENTS.
         */
        @Override
        public void getEntitlements(String id, String data) {
            JSONObject argumentsJSON = new JSONObject();
            try {
                argumentsJSON.put("contentID", id);
                argumentsJSON.put("opaqueData", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_ENTITLEMENTS, argumentsJSON);
        }

        /**
         * The reply is reduced to a boolean, broadcast under CREATE_SESSION, that tells whether a
         * session id came back.
         */
        @Override
        public void createSession(String contentId, String contentType) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("contentID", contentId);
                argumentJSON.put("contentType", contentType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(CREATE_SESSION, argumentJSON);
        }

        /**
         * The editorial is turned into JSON here and rebuilt as a new Editorial on the handler
         * thread, so changes made to the passed object after this call returns do not reach the
         * request. A null parentNodeId makes JSONObject.put remove the key; the handler checks for
         * that key and falls back to "". A null in any other field makes getString throw, so the
         * log order is skipped and false is broadcast.
         */
        @Override
        public void sendLogOrder(Editorial editorial, String accountNumber, String sessionId, String parentNodeId, String universId) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("editorial", editorial.createJsonObject());
                argumentJSON.put("accountNumber", accountNumber);
                argumentJSON.put("sessionId", sessionId);
                argumentJSON.put("parentNodeId", parentNodeId);
                argumentJSON.put("universId", universId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_LOG_ORDER, argumentJSON);
        }

        @Override
        public void sendCdr(Channel channel, String status) {
        }

        /**
         * Fire-and-forget: the handler calls the manager but sends no broadcast for keep-alives.
         */
        @Override
        public void sendKeepAlive(String sessionId) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("sessionId", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_KEEP_ALIVE, argumentJSON);
        }

        /**
         * The manager's reply is broadcast under CLOSE_SESSION as true only when it is an empty
         * string.
         */
        @Override
        public void closeSession(String sessionId) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("sessionId", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(CLOSE_SESSION, argumentJSON);
        }

        /**
         * The position is stored as an int and read back with getInt; if parsing fails, the
         * handler sends 0.
         */
        @Override
        public void sendBookmarks(Editorial editorial, String contentType, int startPosition) {
            JSONObject argumentsJSON = new JSONObject();
            try {
                argumentsJSON.put("editorial", editorial.createJsonObject());
                argumentsJSON.put("contentType", contentType);
                argumentsJSON.put("position", startPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(PlayingService.SEND_BOOKMARKS, argumentsJSON);
        }

        /**
         * The list is serialized with createJsonObject and rebuilt on the handler thread with
         * parseJsonObject, so the handler works on its own instance.
         */
        @Override
        public void sendBookmarksUpdates(SharedVodDownloadList mDownloadList) {
            JSONObject argumentsJSON = new JSONObject();
            try {
                argumentsJSON.put("downloadsList", mDownloadList.createJsonObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(PlayingService.SEND_BOOKMARK_UPDATES, argumentsJSON);
        }

        /**
         * This uses the same "drmID" key as getXML but queues GET_LINEAR_XML, so its result is
         * broadcast under the linear action name.
         */
        @Override
        public void getLinearXML(String linearUrl) {
            JSONObject argumetns = new JSONObject();
            try {
                argumetns.put("drmID", linearUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_LINEAR_XML, argumetns);
        }

        /**
         * Same argument layout as getEntitlements; the result is broadcast under
         * GET_LINEAR_ENTITLEMENTS.
         */
        @Override
        public void getLinearEntitlements(String id, String data) {
            JSONObject argumentsJSON = new JSONObject();
            try {
                argumentsJSON.put("contentID", id);
                argumentsJSON.put("opaqueData", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_LINEAR_ENTITLEMENTS, argumentsJSON);
        }

        /**
         * Same argument layout as createSession; the success boolean is broadcast under
         * CREATE_LINEAR_SESSION.
         */
        @Override
        public void createLinearSession(String contentId, String contentType) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("contentID", contentId);
                argumentJSON.put("contentType", contentType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(CREATE_LINEAR_SESSION, argumentJSON);
        }

        /**
         * The channel is packed under "channel" along with the account, session and parent ids,
         * and queued under SEND_LINEAR_LOG_ORDER.
         */
        @Override
        public void sendLinearLogOrder(Channel channel, String accountNumber, String sessionId, String parentId) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("channel", channel.createJsonObject());
                argumentJSON.put("accountNumber", accountNumber);
                argumentJSON.put("sessionId", sessionId);
                argumentJSON.put("parentId", parentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_LINEAR_LOG_ORDER, argumentJSON);
        }

        /**
         * The status is stored under the key "contentType"; the SEND_LINEAR_CDR case reads it from
         * there and passes it as the manager's second argument.
         */
        @Override
        public void sendLinearCdr(Channel channel, String status) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("channel", channel.createJsonObject());
                argumentJSON.put("contentType", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_LINEAR_CDR, argumentJSON);
        }

        /**
         * Like sendKeepAlive, this produces no broadcast.
         */
        @Override
        public void sendLinearKeepAlive(String sessionId) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("sessionId", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_LINEAR_KEEP_ALIVE, argumentJSON);
        }

        /**
         * On success, the handler also clears the manager's session-created flag, which the VOD
         * closeSession path does not do.
         */
        @Override
        public void closeLinearSession(String sessionId) {
            JSONObject argumentJSON = new JSONObject();
            try {
                argumentJSON.put("sessionId", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(CLOSE_LINEAR_SESSION, argumentJSON);
        }
    }

    /**
     * Contract that clients use through the binder; in LocalBinder, every call is asynchronous and
     * returns before the work is done.
     */
    public interface IFetchPlayingDataService {
        void getXML(String smoothUrl);
        void getLinearXML(String linearUrl);

        void getEntitlements(String id, String data);

        void getLinearEntitlements(String id, String data);

        void createSession(String contentId,String contentType);
        void createLinearSession(String contentId,String contentType);

        void sendLogOrder(Editorial theEditorialResponse, String accountNumber, String sessionId, String parentNodeId, String universId);

        void sendLinearLogOrder(Channel channel, String accountNumber, String sessionId, String parentId);

        void sendCdr(Channel channel, String status);

        void sendLinearCdr(Channel channel, String contentType);

        void sendKeepAlive(String sessionId);

        void sendLinearKeepAlive(String sessionId);

        void closeSession(String sessionId);

        void closeLinearSession(String sessionId);

        void sendBookmarks(Editorial editorial, String contentType, int startPosition);

        void sendBookmarksUpdates(SharedVodDownloadList mDownloadList);
    }

    /**
     * method for Service lifecycle
     */
    @Override
    public void onCreate() {
        // The manager is fetched before the handler exists, so handleMessage never runs with
        // playingManager unset.
        playingManager = AppController.getPlayingManager();

        //initial parcing handler. The thread is shared by every instance, so none leaves one
        // behind, and a binder kept by a manager after its service was destroyed still reaches it.
        if (serviceThread == null) {
            serviceThread = new HandlerThread(TAG);
            serviceThread.start();
        }

        // Messages run one at a time, in the order they were posted, so a createSession queued
        // before a sendKeepAlive is handled first.
        mServiceHandler = new Handler(serviceThread.getLooper()) { //create handler with separate thread from main ui
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // A switch on a null String would throw, so the default is used when there is no
                // action. No case matches it, and the message is dropped.
                String actionToExecute = "420"; //indicates  no action attached
                if (msg.getData().getString(ACTION) != null)
                    actionToExecute = msg.getData().getString(ACTION);

                // Never null in practice, because buildMessageWithAction always stores a JSON
                // string, at least "{}".
                String argumentsJSON;
                switch (actionToExecute) {
                    // If parsing fails, drmId stays "" and the manager is still called with it;
                    // only the URL of the response is broadcast.
                    case GET_XML:
                        String drmId = "";
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            drmId = json.getString("drmID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AllocationResponse xmlResponse = playingManager.getXML(drmId);
                        Intent xmlIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        xmlIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,GET_XML);
                        xmlIntent.putExtra(GET_XML,xmlResponse.getUrl());
                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(xmlIntent);

                        break;
                    // A failed parse leaves both values as "" and the request is still made. The
                    // response object is sent as Gson JSON text, so a receiver has to deserialize
                    // it again.
                    case GET_ENTITLEMENTS:
                        String contentID = "";
                        String opaqueData = "";

                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            contentID = json.getString("contentID");
                            opaqueData = json.getString("opaqueData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EntitlementsResponse entitlements = playingManager.getEntitlements(contentID, opaqueData);
                        String jsonEntitlementsResponse = new Gson().toJson(entitlements);
                        Intent entitlementsIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        entitlementsIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,GET_ENTITLEMENTS);
                        entitlementsIntent.putExtra(GET_ENTITLEMENTS,jsonEntitlementsResponse);
                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(entitlementsIntent);

                        break;
                    case CREATE_SESSION:
                        contentID = "";
                        String contentType = "";
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            contentID = json.getString("contentID");
                            contentType = json.getString("contentType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CreateSessionResponse sessionResponse = playingManager.createSession(contentID, contentType);


                        // A session counts as created only when the success part and its session
                        // id are both non-null. For example, a success part with a null id
                        // broadcasts false.
                        boolean isSessionCreated = (sessionResponse.getSuccessResponse() != null) && (sessionResponse.getSuccessResponse().getSessionId() != null);

                        Intent createSessionIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        createSessionIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,CREATE_SESSION);
                        createSessionIntent.putExtra(CREATE_SESSION,isSessionCreated);
                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(createSessionIntent);

                        break;
                    case SEND_LOG_ORDER:
                        String accountNumber = "";
                        String sessionID = "";
                        String universID = "";
                        String parentNode = "";
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        Editorial mEditorial = new Editorial();
                        boolean logOrderSent = false;


                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            mEditorial.parcleJsonObject(json.getJSONObject("editorial").toString());
                            accountNumber = json.getString("accountNumber");
                            sessionID = json.getString("sessionId");
                            // The key can be absent because the binder's put drops a null
                            // parentNodeId; parentNode then stays "".
                            if (json.has("parentNodeId")) {
                                parentNode = json.getString("parentNodeId");
                            }
                            universID = json.getString("universId");

                            // This call sits inside the try, unlike the other actions, so any
                            // parse failure skips the log order. The broadcast below reports
                            // whether the call was made.
                            playingManager.sendLogOrder(mEditorial, accountNumber, sessionID, parentNode, universID);
                            logOrderSent = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent sendLogOrderIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        sendLogOrderIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,SEND_LOG_ORDER);
                        // True only when the log order was passed to the manager.
                        sendLogOrderIntent.putExtra(SEND_LOG_ORDER,logOrderSent);
                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(sendLogOrderIntent);
                    	break;
                    // sessionID and the other locals below were declared in earlier cases; they
                    // stay in scope across the switch but are not initialized, so each case must
                    // assign them before use.
                    case CLOSE_SESSION:
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        sessionID = "";

                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            sessionID = json.getString("sessionId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String closeSessionResponse = playingManager.closeSession(sessionID);
                        Intent closeSessionIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        closeSessionIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,CLOSE_SESSION);
                        // Success is judged by an empty reply: "" broadcasts true, and any other
                        // text, such as an error message, broadcasts false.
                        if (closeSessionResponse.isEmpty()) {
                            closeSessionIntent.putExtra(CLOSE_SESSION,true);
                        } else {
                            closeSessionIntent.putExtra(CLOSE_SESSION,false);
                        }

                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(closeSessionIntent);

                        break;
                    // A parse failure still sends a keep-alive, with an empty session id.
                    case SEND_KEEP_ALIVE:
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        sessionID = "";

                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            sessionID = json.getString("sessionId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        playingManager.sendKeepAlive(sessionID);
                        break;
                    // Defaults are reset on each run, so a failed parse sends an empty content
                    // type, position 0 and an editorial filled only as far as parsing got.
                    case SEND_BOOKMARKS:
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        mEditorial = new Editorial();
                        contentType = "";
                        int startingPoint = 0;

                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            mEditorial.parcleJsonObject(json.getJSONObject("editorial").toString());

                            contentType = json.getString("contentType");
                            startingPoint = json.getInt("position");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        playingManager.sendBookMarks(mEditorial, contentType, startingPoint);
                        break;
                    // A failed parse still calls the manager, with the list only as filled as
                    // parseJsonObject left it.
                    case SEND_BOOKMARK_UPDATES:
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        SharedVodDownloadList mDownloadList = new SharedVodDownloadList();

                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            mDownloadList.parseJsonObject(json.getJSONObject("downloadsList").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        playingManager.sendBookmarksUpdates(mDownloadList);
                        break;
                    // This reuses the entitlements variables from GET_ENTITLEMENTS but calls the
                    // linear manager method and broadcasts under the linear action name.
                    case GET_LINEAR_ENTITLEMENTS:
                        contentID = "";
                        opaqueData = "";

                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            contentID = json.getString("contentID");
                            opaqueData = json.getString("opaqueData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        entitlements = playingManager.getLinearEntitlements(contentID, opaqueData);
                        jsonEntitlementsResponse = new Gson().toJson(entitlements);
                        entitlementsIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        entitlementsIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,GET_LINEAR_ENTITLEMENTS);
                        entitlementsIntent.putExtra(GET_LINEAR_ENTITLEMENTS,jsonEntitlementsResponse);
                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(entitlementsIntent);
                        break;
                    // Mirrors GET_XML, but uses the linear manager call and broadcasts under
                    // GET_LINEAR_XML.
                    case GET_LINEAR_XML:
                        drmId = "";
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            drmId = json.getString("drmID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        xmlResponse = playingManager.getLinearXML(drmId);
                        xmlIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        xmlIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,GET_LINEAR_XML);
                        xmlIntent.putExtra(GET_LINEAR_XML,xmlResponse.getUrl());
                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(xmlIntent);
                        break;
                    // Uses the same success test as CREATE_SESSION: a non-null success part with a
                    // non-null session id.
                    case CREATE_LINEAR_SESSION:
                        contentID = "";
                        contentType = "";
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            contentID = json.getString("contentID");
                            contentType = json.getString("contentType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sessionResponse = playingManager.createLinearSession(contentID, contentType);
                        isSessionCreated = (sessionResponse.getSuccessResponse() != null) && (sessionResponse.getSuccessResponse().getSessionId() != null);

                        createSessionIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        createSessionIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,CREATE_LINEAR_SESSION);
                        createSessionIntent.putExtra(CREATE_LINEAR_SESSION,isSessionCreated);
                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(createSessionIntent);
                        break;
                    // contentType here holds the status string that sendLinearCdr stored under
                    // that key.
                    case SEND_LINEAR_CDR:
                        Channel mChannel = new Channel();
                        contentType = "";
                        argumentsJSON = msg.getData().getString(ARGUMENTS);


                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            mChannel.parcleJsonObject(json.getJSONObject("channel").toString());

                            contentType = json.getString("contentType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        playingManager.sendLinearCdr(mChannel,contentType);
                        break;
                    // Like SEND_KEEP_ALIVE, this sends no broadcast, and a parse failure sends an
                    // empty session id.
                    case SEND_LINEAR_KEEP_ALIVE:
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        sessionID = "";
                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            sessionID = json.getString("sessionId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        playingManager.sendLinearKeepAlive(sessionID);
                        break;
                    case CLOSE_LINEAR_SESSION:
                        argumentsJSON = msg.getData().getString(ARGUMENTS);
                        sessionID = "";
                        try {
                            JSONObject json = new JSONObject(argumentsJSON);
                            sessionID = json.getString("sessionId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        closeSessionResponse = playingManager.closeLinearSession(sessionID);
                        closeSessionIntent = new Intent(ACTION_BROADCAST_PLAYING);
                        closeSessionIntent.putExtra(EXTRA_ACTION_EXECUTED_PLAYING,CLOSE_LINEAR_SESSION);
                        // An empty reply counts as success, as in CLOSE_SESSION; only here is the
                        // manager's session-created flag also reset to false.
                        if (closeSessionResponse.isEmpty()) {
                            closeSessionIntent.putExtra(CLOSE_LINEAR_SESSION,true);
                            AppController.getPlayingManager().setSessionCreated(false);
                        } else {
                            closeSessionIntent.putExtra(CLOSE_LINEAR_SESSION,false);
                        }

                        LocalBroadcastManager.getInstance(PlayingService.this.getApplicationContext()).sendBroadcast(closeSessionIntent);
                        break;
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A bound service can also be started. When the notification extra is true, stopSelf is
        // requested, and Android stops the service only once no clients remain bound.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false);

        // Started from the notification: stop the service.
        if (startedFromNotification) {
            stopSelf();
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the next unbind as caused by the configuration change, so onUnbind does not
        // promote the service to the foreground.
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is now bound, so the service drops out of the foreground and removes its
        // notification.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Reached because onUnbind returns true. It undoes the foreground state in the same way
        // onBind does.
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With no clients left and no configuration change under way, going foreground with the
        // notification keeps the service running unbound.
        if (!mChangingConfiguration) {
            startForeground(NOTIFICATION_ID, getNotification());
        }
        // Returning true makes later binds go through onRebind, which also leaves the foreground.
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes only the messages queued to this instance's handler; a message already running
        // finishes, and the shared thread keeps running.
        mServiceHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Build a Notification with the notification text and title, and a pending intent
     * that opens the main activity.
     *
     * @return {@link Notification} object for foreground Service
     */
    private Notification getNotification() {
        // Title and text come from Utils and are shown on the foreground notification that
        // onUnbind posts.
        CharSequence text = Utils.getNotificationText();
        CharSequence title = Utils.getNotificationTitle();

        // The PendingIntent to launch activity if the user selects this notification
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

       // The channel id must name a notification channel registered with the system, or Android 8
       // and later will not show the notification. Tapping the notification opens MainActivity.
       return new NotificationCompat.Builder(this, "shared_vod_app")
                .setContentIntent(activityPendingIntent)
                .setContentText(text)
                .setContentTitle(title)
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .build();
    }

    /**
     * Create Bundle with specific action to  perform + action arguments
     *
     * @param action    The action to be perform
     * @param arguments The argument for the action
     */
    private void buildMessageWithAction(String action, JSONObject arguments) {
        // Arguments travel as JSON text, so the Bundle holds only plain strings. A null argument
        // becomes "{}", and in the handler every getString on it then throws, so the defaults (""
        // or 0) are used.
        Bundle jsonBundle = new Bundle();
        jsonBundle.putString(ACTION, action);

        if (arguments == null)
            arguments = new JSONObject();
        jsonBundle.putString(ARGUMENTS, arguments.toString());

        Message message = new Message();
        message.setData(jsonBundle);
        // The message goes to the end of the queue and runs later on the background thread; this
        // call needs mServiceHandler, which exists only after onCreate.
        mServiceHandler.sendMessage(message);
    }

    /**
     * Returns true if this is a foreground service.
     *
     * @param context The {@link Context}.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        // Matches running services by this class's name and returns the foreground flag of the
        // first match. Integer.MAX_VALUE asks for every running entry, and false is returned when
        // none matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    private void parcelArgumentsJSON(JSONObject argumentsJSON) {
        try {
            if (argumentsJSON.has("test")) {
                String test = argumentsJSON.getString("test");
            }
        } catch (JSONException e) {
        }
    }
}
