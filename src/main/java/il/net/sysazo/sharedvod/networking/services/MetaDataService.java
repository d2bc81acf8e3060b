/*
 * Runs metadata, favourites and deep link requests for bound clients on background threads and
 * reports each result through a local broadcast. A client binds, takes the LocalBinder and calls
 * one of its methods. The method packs its arguments into a JSON string and posts a message
 * carrying that string and an action name to mServiceHandler, whose looper belongs to a static
 * HandlerThread shared by all instances. handleMessage parses the JSON back, calls
 * MetaDataManager, FavoritesManager or the deep link code, serializes the outcome and sends an
 * Intent with action ACTION_BROADCAST_META_DATA, the action name under
 * EXTRA_ACTION_EXECUTED_META_DATA and the payload under the action name itself. Binder calls
 * return at once and the shared looper runs requests one at a time in posting order; only the
 * binder's continuation call runs on a throwaway thread of its own.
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

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.MetaDataManager;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLink;
import il.net.sysazo.sharedvod.networking.network_managers.DeepLinkNetworkManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work enters only through LocalBinder's methods. onStartCommand merely stops the service when the
 * start intent carries EXTRA_STARTED_FROM_NOTIFICATION, and the bind callbacks drop foreground
 * state.
 */
public class MetaDataService extends Service {
    /**
     * TAG also names the shared HandlerThread, so the worker shows up under this class's simple
     * name in thread dumps.
     */
    private static final String TAG = MetaDataService.class.getSimpleName();
    /**
     * Prefix for the broadcast action and extra names below; changing it changes the strings every
     * receiver must match.
     */
    private static final String PACKAGE_NAME = "com.example.administrator.fetchdatatest";
    /**
     * Extra key whose value names the action that produced a broadcast; receivers switch on it,
     * then read the payload stored under that same action name.
     */
    public static final String EXTRA_ACTION_EXECUTED_META_DATA = PACKAGE_NAME + ".action_to_execute_meta_data";
    /**
     * One intent action for every result broadcast, so a single receiver registered for it sees
     * all results and must filter by EXTRA_ACTION_EXECUTED_META_DATA.
     */
    public static final String ACTION_BROADCAST_META_DATA = PACKAGE_NAME + ".broadcast_meta_data";

    /**
     * Each action constant plays two roles: it is the ACTION value of a posted message that
     * selects a handler branch, and it is the extra key under which that branch stores its JSON
     * payload. Renaming one changes both the switch and what receivers must read.
     */
    public static final String GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID = "getNodesForMetaDataAndParentNodeId";
    public static final String FETCH_APP_CONTENT = "fetch_app_content";
    public static final String CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED = "continueFetchAppContentAfterPrimaryUniverseFetched";


    public static final String GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID = "getEditorialsForMetaDataAndParentNodeId";
    public static final String GET_CHANNELS_FOR_METADATA_AND_PARENT_ID = "getChannelsForMetadataAndParentId";
    /**
     * The two channel program actions send one broadcast per channel, each tagged with a
     * CHANNEL_ID extra, instead of one broadcast per request.
     */
    public static final String GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA = "getChannelProgramsForChannelAndMetaData";
    public static final String GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA = "getEpgChannelProgramsForChannelAndMetaData";


    public static final String GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA = "getChannelsCurrentProgramsForMetaData";
    public static final String GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA = "getChannelCurrentProgramForChannelAndMetaData";
    /**
     * The promotions broadcast adds a parseType extra that tells whether the payload holds nodes
     * or editorials.
     */
    public static final String GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID = "getPromotionsForMetaDataAndParentNodeId";
    public static final String GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID = "getCarouselsNodesForMetaDataAndParentNodeId";
    /**
     * Takes the same arguments as the filtered carousel action but reaches a different manager
     * method; the two results come back under different extra keys.
     */
    public static final String GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER = "getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter";

    //region user favorites
    public static final String GET_FAVORITES = "getFavorites";
    /**
     * Favourite mutations broadcast a boolean outcome instead of a JSON payload, and each one
     * refreshes favourites through the login interactor before broadcasting.
     */
    public static final String ADD_FAVORITE_NODE = "addFavoriteNode";
    public static final String ADD_FAVORITE_EDITORIAL = "addFavoriteEditorial";
    public static final String ADD_FAVORITE_CHANNEL = "addFavoriteChannel";
    public static final String DELETE_FAVORITE = "deleteFavorite";
    //endregion
    //region Version Code
    public static final String CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED = "checkMetaDataVersionCodeAndFetchRootIfNeeded";
    //endregion

    //region search
    public static final String GET_NODES_FOR_SEARCH_RESULT = "get_nodes_for_search_result";
    /**
     * Search actions carry only ids and a universe id; their parsed fields default to null, not to
     * an empty string, when parsing fails.
     */
    public static final String GET_EDITORIALS_FOR_SEARCH_RESULT = "get_editorials_for_search_result";
    //endregion

    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    /**
     * Bundle keys for the action name and the JSON argument text. buildMessageWithAction and
     * buildMessageWithActionDifferentHandler write them and both handlers read them, so all three
     * must agree.
     */
    private static String ARGUMENTS = "args";
    private static String ACTION = "action";


    /**
     * Read from AppController once in onCreate; every handler branch calls through these
     * references on a background thread.
     */
    private MetaDataManager metaDataManager;
    private FavoritesManager favoritesManager;
    private NotificationManager mNotificationManager;
    private boolean mChangingConfiguration = false;
    /**
     * Created together with the service instance, so every onBind and onRebind on this instance
     * hands out the same binder.
     */
    private final IBinder mBinder = new LocalBinder();

    private static final int NOTIFICATION_ID = 12345678;

    /**
     * Handler on the shared thread's looper. It processes posted actions one at a time in posting
     * order, so a slow manager call delays every action queued behind it.
     */
    private Handler mServiceHandler;
    /**
     * Static so that it outlives any single service instance; onCreate creates it only when absent
     * and onDestroy does not quit it.
     */
    private static HandlerThread serviceThread;
    /**
     * Handler of the most recent throwaway thread made by buildMessageWithActionDifferentHandler;
     * each call to that method replaces it.
     */
    private Handler disposableServiceHandler;

    @Override
    public void onCreate() {

        metaDataManager = AppController.getMetaDataManager();
        favoritesManager = AppController.getFavoritesManager();


        // The thread is started before its looper is read, because getLooper blocks until the
        // looper exists. It is shared by every instance, so none leaves one behind, and a binder
        // kept by a manager after its service was destroyed still reaches it.
        if (serviceThread == null) {
            serviceThread = new HandlerThread(TAG);
            serviceThread.start();
        }
        // handleMessage runs on the background thread, so manager calls may block on network or
        // disk without freezing the UI. Results reach listeners only through
        // LocalBroadcastManager, which delivers to receivers on the main thread.
        mServiceHandler = new Handler(serviceThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Fallback for a message without an action: this string matches no case, so the
                // switch falls to default and nothing is broadcast.
                String action = "420";
                if (msg.getData().getString(ACTION) != null)
                {
                    action = msg.getData().getString(ACTION);
                }
                // A String switch compares with equals, so only the exact constant text selects a
                // branch; the binder always uses the same constants when posting.
                switch (action) {
                    case GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID: {

                        // buildMessageWithAction always stores a JSON string here, at least {}, so
                        // the JSONObject constructor receives parseable text.
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        String contextID = "";
                        // Keys are read in order and the first missing or mistyped key throws, so
                        // earlier values are kept and later ones stay at their defaults. For
                        // example, with parentNodeId missing, metadata is already filled but
                        // contextID stays empty.
                        try {
                            JSONObject json = new JSONObject(arguments);
                            // metadata is rebuilt from its JSON text on a fresh instance, so the
                            // manager works on a new object, not on the one the caller passed to
                            // the binder.
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            parentNodeId = json.getString("parentNodeId");
                            contextID = json.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The manager is called even when parsing failed, with whatever defaults
                        // remain; no branch aborts on bad arguments.
                        BaseObjectsList nodes = metaDataManager
                                .getNodesForMetaDataAndParentNodeId(metadata, parentNodeId,
                                        contextID);
                        // The result list becomes one JSON string so it can travel as a plain
                        // String extra.
                        String toSend = nodes.createJsonObject().toString();

                        // Result broadcast: the action name under EXTRA_ACTION_EXECUTED_META_DATA
                        // and the serialized list under the action name itself. The same shape
                        // repeats in the branches below.
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID);
                        intent.putExtra(GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }
                    // Same parse, call and broadcast sequence as the node case, with an integer
                    // sorting value in place of the context id.
                    case GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID: {

                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        // Stays -1 if parsing fails before the sorting key is reached; the manager
                        // then receives -1.
                        int sorting = -1;
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            parentNodeId = json.getString("parentNodeId");
                            // contextID is read and discarded, but the read still matters: a
                            // missing contextID throws here, so sorting is never read and stays
                            // -1.
                            json.getString("contextID");
                            sorting = json.getInt("sorting");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList editorials = metaDataManager
                                .getEditorialsForMetaDataAndParentNodeId(metadata, parentNodeId,
                                        sorting);
                        String toSend = editorials.createJsonObject().toString();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID);
                        intent.putExtra(GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }
                    // Channels under a parent, serialized into a single broadcast like the node
                    // and editorial lists.
                    case GET_CHANNELS_FOR_METADATA_AND_PARENT_ID: {

                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentId = "";
                        String contextID = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            // Reads parentId, not parentNodeId, matching the key the binder writes
                            // for this action.
                            parentId = json.getString("parentId");
                            contextID = json.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList channels = metaDataManager
                                .getChannelsForMetaDataAndParentId(metadata, parentId,
                                        contextID);
                        String toSend = channels.createJsonObject().toString();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNELS_FOR_METADATA_AND_PARENT_ID);
                        intent.putExtra(GET_CHANNELS_FOR_METADATA_AND_PARENT_ID, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }
                    case GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        Channels channels = new Channels();
                        Programs currentPrograms = new Programs();
                        String contextID = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            channels.parcleJsonObject(json.getJSONObject("channels").toString());
                            currentPrograms.parcleJsonObject(json.getJSONObject("currentPrograms").toString());
                            contextID = json.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Channels and current programs are paired by index, so the program
                            // list must be at least as long as the channel list. With 3 channels
                            // and 2 programs, two broadcasts go out, then get(2) throws and the
                            // catch below ends the loop, so the third channel gets no result.
                            for (int i = 0; i < channels.getChannelArrayList().size(); i++) {
                                BaseObjectsList programsList = metaDataManager.getChannelProgramsForChannelAndMetaData(metadata, channels.getChannelArrayList().get(i), currentPrograms.getProgramArrayList().get(i), contextID);
                                String toSend = programsList.createJsonObject().toString();

                                Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                                intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA);
                                intent.putExtra(GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA, toSend);
                                // CHANNEL_ID carries the channel's tv channel value as a string,
                                // letting receivers match each per-channel broadcast to its
                                // channel.
                                intent.putExtra("CHANNEL_ID", String.valueOf(channels.getChannelArrayList().get(i).getChannelEditorial().getTvChannel()));
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        Channels channels = new Channels();
                        // Both times stay 0 if parsing fails before them, and are then passed
                        // unchanged to the manager for every channel.
                        long startTime = 0;
                        long endTime = 0;
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            channels.parcleJsonObject(json.getJSONObject("channels").toString());
                            startTime = json.getLong("startTime");
                            endTime = json.getLong("endTime");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            for (int i = 0; i < channels.getChannelArrayList().size(); i++) {
                                // Each channel is queried separately by its tv channel value with
                                // the same time window, giving one broadcast per channel.
                                BaseObjectsList programsList = metaDataManager.getEPGChannelProgramsForChannelAndMetaData(metadata, channels.getChannelArrayList().get(i).getChannelEditorial().getTvChannel(), startTime, endTime);
                                String toSend = programsList.createJsonObject().toString();

                                Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                                intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA);
                                intent.putExtra(GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA, toSend);
                                intent.putExtra("CHANNEL_ID", String.valueOf(channels.getChannelArrayList().get(i).getChannelEditorial().getTvChannel()));
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    // One channel's current program; unlike the per-channel loops above, this
                    // sends a single broadcast with no CHANNEL_ID extra.
                    case GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        Channel channel = new Channel();
                        String contextID = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            // The channel is read with getString instead of getJSONObject;
                            // Android's org.json coerces the nested object to its JSON text here,
                            // the same text the other branches get from
                            // getJSONObject(...).toString().
                            channel.parcleJsonObject(json.getString("channel"));
                            contextID = json.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList programsList = metaDataManager
                                .getChannelCurrentProgramForChannelAndMetaData(metadata, channel, contextID);
                        String toSend = programsList.createJsonObject().toString();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA);
                        intent.putExtra(GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }
                    // Current programs for a set of channel numbers, answered in one broadcast
                    // rather than one per channel.
                    case GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        // Stays null if parsing fails before the array is built; the manager then
                        // receives null.
                        String[] channelNumbers = null;
                        String contextID = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            contextID = json.getString("contextID");
                            // The binder stores channelNumbers as Arrays.toString output, which
                            // JSONArray parses back. For channel numbers 5 and 12 the text is [5,
                            // 12], giving the elements 5 and 12.
                            String channelNumbersString = json.getString("channelNumbers");
                            JSONArray jsonArray = new JSONArray(channelNumbersString);
                            channelNumbers = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++)
                                channelNumbers[i] = ("\"" + jsonArray.getString(i) + "\"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList programsList = metaDataManager
                                .getAllChannelsCurrentProgramsForMetaData(metadata, channelNumbers, contextID);
                        String toSend = programsList.createJsonObject().toString();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA);
                        intent.putExtra(GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }
                    // Promotions come back as a plain list rather than a BaseObjectsList, so this
                    // branch builds the JSON payload itself.
                    case GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID: {

                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            parentNodeId = json.getString("parentNodeId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ArrayList<BaseObject> nodes = metaDataManager
                                .getPromotionsForMetaDataAndParentNodeId(metadata, parentNodeId);

                        String toSend = "";
                        String parseType = "";
                        // A null or empty result leaves toSend and parseType empty, and the
                        // broadcast still goes out carrying both empty values.
                        if (nodes != null && !nodes.isEmpty()) {
                            // The first element's type decides the shape for the whole list: every
                            // element is then cast to that type, so the list must not mix nodes
                            // and editorials. Three nodes give {"total_records":3,"nodes":[...]}
                            // with parseType Nodes; any other first element takes the editorial
                            // branch.
                            if (nodes.get(0) instanceof Node) {
                                JSONObject jsonObject = new JSONObject();
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < nodes.size(); i++)
                                    jsonArray.put(((Node) nodes.get(i)).createJsonObject());
                                try {
                                    // total_records is simply the size of the returned list.
                                    jsonObject.put("total_records", nodes.size());
                                    jsonObject.put("nodes", jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                toSend = jsonObject.toString();
                                parseType = "Nodes";
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < nodes.size(); i++)
                                    jsonArray.put(((Editorial) nodes.get(i)).createJsonObject());
                                try {
                                    jsonObject.put("total_records", nodes.size());
                                    jsonObject.put("editorials", jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                toSend = jsonObject.toString();
                                parseType = "Editorials";
                            }
                        }

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID);
                        intent.putExtra(GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID, toSend);
                        // Receivers need parseType to know whether to read the nodes or the
                        // editorials array from the payload.
                        intent.putExtra("parseType", parseType);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }

                    // Carousel nodes under a parent; the arguments match the node request, only
                    // the manager method and result key differ.
                    case GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID: {

                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        String contextID = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            parentNodeId = json.getString("parentNodeId");
                            contextID = json.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList nodes = metaDataManager
                                .getCarouselsNodesForMetaDataAndParentNodeId(metadata, parentNodeId,
                                        contextID);
                        String toSend = nodes.createJsonObject().toString();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID);
                        intent.putExtra(GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }

                    // Identical parsing to the filtered carousel case; only the manager call and
                    // the payload key differ.
                    case GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER: {

                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        String contextID = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            metadata.parcleJsonObject(json.getJSONObject("metadata").toString());
                            parentNodeId = json.getString("parentNodeId");
                            contextID = json.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList nodes = metaDataManager
                                .getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metadata, parentNodeId,
                                        contextID);
                        String toSend = nodes.createJsonObject().toString();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER);
                        intent.putExtra(GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }


                    // No arguments are read; the manager's boolean outcome is the whole payload.
                    case FETCH_APP_CONTENT: {

                        boolean success = metaDataManager.fetchAppContent();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, FETCH_APP_CONTENT);
                        intent.putExtra(FETCH_APP_CONTENT, success);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }


                    // The binder's continuation method posts to a separate thread, not here. This
                    // branch produces the same broadcast shape, so receivers cannot tell which
                    // path ran.
                    case CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED: {

                        boolean success = metaDataManager.continueFetchAppContentAfterPrimaryUniverseFetched();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED);
                        intent.putExtra(CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED, success);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }

                    case GET_FAVORITES: {

                        // The arguments string is read and ignored; the binder posts no arguments
                        // for this action.
                        msg.getData().getString(ARGUMENTS);
                        ArrayList<BaseObject> favoritesList = new ArrayList<>();
                        try {
                            // The login interactor's getFavorites runs before the list is read
                            // from ApplicationContent. Any exception from it is swallowed without
                            // logging, and favourites are still broadcast.
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e) {

                        }
                        // A null list in ApplicationContent is replaced by an empty one, so
                        // favoritesManager.getFavorites never receives null from this branch.
                        if (ApplicationContent.getInstance().getFavouritesLists() != null) {
                            favoritesList = favoritesManager.getFavorites(ApplicationContent.getInstance().getFavouritesLists());
                        } else {
                            favoritesList = favoritesManager.getFavorites(new ArrayList<>());
                        }
                        BaseObjectsList favorites = new BaseObjectsList();
                        // Wrapped in a BaseObjectsList so the payload has the same JSON shape as
                        // the metadata list results.
                        favorites.setBaseObjects(favoritesList);

                        String toSend = favorites.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_FAVORITES);
                        intent.putExtra(GET_FAVORITES, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }
                    // Add, refresh, then broadcast the boolean outcome; the editorial and channel
                    // cases below follow the same sequence.
                    case ADD_FAVORITE_NODE: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        Node node = new Node();
                        String universeID = "";
                        String rippleAction = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            node.parcleJsonObject(json.getJSONObject("node").toString());
                            // The JSON key universeName carries the rippleAction argument,
                            // mirroring the binder's addFavorite methods; both sides must change
                            // together.
                            universeID = json.getString("universeId");
                            rippleAction = json.getString("universeName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On a parse failure the node stays as freshly constructed and the
                        // universe id and ripple action stay empty, yet addFavoriteNode is still
                        // called with them.
                        boolean isAdded = favoritesManager.addFavoriteNode(node, universeID, rippleAction);
                        // Favourites are refreshed after the add whatever its outcome; a failing
                        // refresh is logged and the result broadcast still follows.
                        try {
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, ADD_FAVORITE_NODE);
                        intent.putExtra(ADD_FAVORITE_NODE, isAdded);
                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                sendBroadcast(intent);

                        break;
                    }
                    // Same sequence as the node case, with the item read under the editorial key.
                    case ADD_FAVORITE_EDITORIAL: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        Editorial editorial = new Editorial();
                        String universeID = "";
                        String rippleAction = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            editorial.parcleJsonObject(json.getJSONObject("editorial").toString());
                            universeID = json.getString("universeId");
                            rippleAction = json.getString("universeName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        boolean isAdded = favoritesManager.addFavoriteEditorial(editorial, universeID, rippleAction);
                        try {
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, ADD_FAVORITE_EDITORIAL);
                        intent.putExtra(ADD_FAVORITE_EDITORIAL, isAdded);
                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                sendBroadcast(intent);

                        break;
                    }
                    // Same sequence as the node case, with the item read under the channel key.
                    case ADD_FAVORITE_CHANNEL: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        Channel channel = new Channel();
                        String universeID = "";
                        String rippleAction = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            channel.parcleJsonObject(json.getJSONObject("channel").toString());
                            universeID = json.getString("universeId");
                            rippleAction = json.getString("universeName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        boolean isAdded = favoritesManager.addFavoriteChannel(channel, universeID, rippleAction);
                        try {
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, ADD_FAVORITE_CHANNEL);
                        intent.putExtra(ADD_FAVORITE_CHANNEL, isAdded);
                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                sendBroadcast(intent);

                        break;
                    }
                    // Delete by favourite id, then refresh and broadcast the boolean outcome.
                    case DELETE_FAVORITE: {

                        boolean isDeleted = false;
                        String arguments = msg.getData().getString(ARGUMENTS);
                        String id = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            // An unparsed id stays empty, and deleteFavorite is still called with
                            // it.
                            id = json.getString("favoriteID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        isDeleted = favoritesManager.deleteFavorite(id);
                        try {
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, DELETE_FAVORITE);
                        intent.putExtra(DELETE_FAVORITE, isDeleted);
                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                sendBroadcast(intent);

                        break;
                    }

                    // The broadcast boolean is whatever the manager returns for the version
                    // string; an unparsed version stays empty.
                    case CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        String version = "";
                        try {
                            JSONObject json = new JSONObject(arguments);
                            version = json.getString("versionCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        boolean metaDataVersionCodeInvalid = metaDataManager.checkMetaDataVersionCodeAndFetchRootIfNeeded(version);
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED);
                        intent.putExtra(CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED, metaDataVersionCodeInvalid);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);

                        break;
                    }
                    // Search lookups build no metadata; they pass the three ids straight to the
                    // manager.
                    case GET_NODES_FOR_SEARCH_RESULT: {

                        String arguments = msg.getData().getString(ARGUMENTS);
                        // Search ids default to null; with a missing key, the ids read before it
                        // are kept and the rest stay null.
                        String nodeID = null;
                        String parentID = null;
                        String universeID = null;
                        try {
                            JSONObject json = new JSONObject(arguments);
                            nodeID = json.getString("nodeID");
                            parentID = json.getString("parentID");
                            universeID = json.getString("universeID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList dataList = metaDataManager
                                .getNodesForSearchResult(nodeID, parentID, universeID);
                        String toSend = dataList.createJsonObject().toString();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_NODES_FOR_SEARCH_RESULT);
                        intent.putExtra(GET_NODES_FOR_SEARCH_RESULT, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }
                    // Same null defaults and read order as the node search case, with an editorial
                    // id first.
                    case GET_EDITORIALS_FOR_SEARCH_RESULT: {

                        String arguments = msg.getData().getString(ARGUMENTS);
                        String editorialID = null;
                        String parentID = null;
                        String universeID = null;
                        try {
                            JSONObject json = new JSONObject(arguments);
                            editorialID = json.getString("editorialID");
                            parentID = json.getString("parentID");
                            universeID = json.getString("universeID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList dataList = metaDataManager
                                .getEditorialsForSearchResult(editorialID, parentID, universeID);
                        String toSend = dataList.createJsonObject().toString();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_EDITORIALS_FOR_SEARCH_RESULT);
                        intent.putExtra(GET_EDITORIALS_FOR_SEARCH_RESULT, toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }

                    // Action and payload key are the same literal with no constant; the binder's
                    // deepLink method posts it with no arguments.
                    case "deeplink": {
                        ArrayList<BaseObject> deeepLinkedItems = new ArrayList<>();

                        try {
                            // The target comes from the deep link manager, not from message
                            // arguments. Any exception, including one from a null deep link, is
                            // caught, and an empty list is broadcast instead.
                            DeepLink deepLink = AppController.getDeepLinkManager().getDeepLink();

                            if (deepLink.getDeepLinkType() != null) {
                                // Node and editorial links are fetched the same way, by event id;
                                // other types and a null type leave the list empty.
                                switch (deepLink.getDeepLinkType()) {
                                    case NODE:

                                        deeepLinkedItems = DeepLinkNetworkManager.getData(deepLink.getEventID());
                                        break;
                                    case EDITORIAL:
                                        deeepLinkedItems = DeepLinkNetworkManager.getData(deepLink.getEventID());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList deeplink = new BaseObjectsList();
                        deeplink.setBaseObjects(deeepLinkedItems);
                        String toSend = deeplink.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, "deeplink");
                        intent.putExtra("deeplink", toSend);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }

                    // Unknown actions, including the fallback for a missing action, are dropped
                    // without a broadcast, so nobody waiting on them ever hears back.
                    default:
                        break;
                }
            }
        };


    }

    /**
     * Runs one action on a new thread of its own instead of the shared queue, so the continuation
     * neither waits behind queued actions nor holds them up. Its handler acts only on the
     * continuation action; other actions posted through it are ignored.
     */
    private void buildMessageWithActionDifferentHandler(String action, JSONObject arguments) {
        // A new thread is started per call, and getLooper below waits until that thread's looper
        // exists.
        HandlerThread handlerThread = new HandlerThread("CFetchDataBack");
        handlerThread.start();
        disposableServiceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                String action = "420";
                if (msg.getData().getString(ACTION) != null)
                {
                    action = msg.getData().getString(ACTION);
                }
                switch (action) {
                    case CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED: {

                        boolean success = metaDataManager.continueFetchAppContentAfterPrimaryUniverseFetched();

                        // Pending messages are cleared and the looper quit once the work is done,
                        // so the thread ends after this message. The broadcast below still goes
                        // out, as LocalBroadcastManager delivers on the main thread, not on this
                        // looper.
                        disposableServiceHandler.removeCallbacksAndMessages(null);
                        handlerThread.quit();

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED);
                        intent.putExtra(CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED, success);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                        break;
                    }
                }
            }
        };

        // Same bundle layout as buildMessageWithAction, with {} in place of null arguments.
        Bundle args = new Bundle();
        args.putString(ACTION, action);
        args.putString(ARGUMENTS, arguments != null ? arguments.toString() : new JSONObject().toString());

        // The message targets disposableServiceHandler as assigned just above, so it reaches the
        // newly started thread.
        Message message = new Message();
        message.setData(args);
        disposableServiceHandler.sendMessage(message);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start intent carrying the notification flag stops the service; any other start intent
        // changes nothing here.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);

        if (startedFromNotification) {
            stopSelf();
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding takes the service out of the foreground, and passing true also removes its
        // notification.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when a client binds once again with this service. The service should
        // cease to be a foreground service when that happens.
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true; // Ensures onRebind() is called when a client re-binds.
    }

    @Override
    public void onDestroy() {
        // Clears only messages still queued on the shared handler; a message already running
        // finishes, and the static thread stays alive for the next instance.
        mServiceHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts an action to the shared queue. Null arguments become {}, so the handler's JSON parse
     * succeeds and its first key read throws instead, leaving every parsed value at its default.
     */
    private void buildMessageWithAction(String action, JSONObject arguments) {
        Bundle args = new Bundle();
        args.putString(ACTION, action);
        args.putString(ARGUMENTS, arguments != null ? arguments.toString() : new JSONObject().toString());

        Message message = new Message();
        message.setData(args);
        mServiceHandler.sendMessage(message);
    }

    /**
     * MetaDataService interface
     */
    public interface IFetchMetaDataService {

        /**
         * Every method is void and asynchronous: it queues work and returns, and the answer
         * arrives later as a broadcast named by the matching action constant. A receiver
         * registered after that broadcast is sent does not get it.
         */
        void getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID);

        void getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID, int sorting);

        void getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId);

        void getCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID);

        void getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String parentNodeId, String contextID);

        void getChannelsForMetaDataAndParentId(UniverseData.Metadata metadata, String parentId, String contextID);

        void getChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, Programs programs, String contextID);

        void getEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, long startTime, long endTime);

        void getChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metadata, Channel channel, String contextID);

        void getChannelsCurrentProgramsForMetaData(UniverseData.Metadata metadata, String[] channelNumbers, String contextID);

        void fetchAppContent();

        void continueFetchAppContentAfterPrimaryUniverseFetched();

        void getFavorites();

        void addFavoriteNode(Node node, String universeID, String rippleAction);

        void addFavoriteEditorial(Editorial editorial, String universeID, String rippleAction);

        void addFavoriteChannel(Channel channel, String universeID, String rippleAction);

        void deleteFavorite(String id);

        public void checkMetaDataVersionCodeAndFetchRootIfNeeded(String versionCode);

        public void getNodesForSearchResult(String nodeID, String parentID, String universeID);

        public void getEditorialsForSearchResult(String editorialID, String parentID, String universeID);

        public void deepLink();
    }

    /**
     * A local binder.
     */
    public class LocalBinder extends Binder implements IFetchMetaDataService {
        /**
         * Hands bound clients the service instance itself, alongside the request methods.
         */
        public MetaDataService getService() {
            return MetaDataService.this;
        }

        @Override
        public void getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID) {

            // metadata must not be null: createJsonObject would throw a NullPointerException,
            // which the JSONException catch does not handle, so it reaches the caller. The same
            // holds for every object argument serialized in this class.
            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                // JSONObject.put with a null value removes the key, so a null parentNodeId reaches
                // the handler as a missing key; parsing stops there and both ids stay empty.
                arguments.put("parentNodeId", parentNodeId);
                arguments.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID, arguments);
        }

        @Override
        public void getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID, int sorting) {

            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                arguments.put("parentNodeId", parentNodeId);
                arguments.put("contextID", contextID);
                // sorting is written last, and the handler reads it only after a successful
                // contextID read.
                arguments.put("sorting", sorting);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID, arguments);
        }

        @Override
        public void getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId) {
            // No context id is sent; the promotions handler reads only metadata and parentNodeId.
            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                arguments.put("parentNodeId", parentNodeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID, arguments);
        }

        @Override
        public void getCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID) {
            // Same argument layout as the node request, sent under the carousel action.
            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                arguments.put("parentNodeId", parentNodeId);
                arguments.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID, arguments);
        }

        @Override
        public void getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String parentNodeId, String contextID) {
            // Same arguments as the filtered carousel request; only the action name differs.
            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                arguments.put("parentNodeId", parentNodeId);
                arguments.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER, arguments);
        }

        @Override
        public void getChannelsForMetaDataAndParentId(UniverseData.Metadata metadata, String parentId, String contextID) {

            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                // The key is parentId here, matching what the channels branch reads.
                arguments.put("parentId", parentId);
                arguments.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNELS_FOR_METADATA_AND_PARENT_ID, arguments);
        }

        @Override
        public void getChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, Programs currentPrograms, String contextID) {
            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                // channels and currentPrograms are serialized whole; the handler pairs them back
                // up by index.
                arguments.put("channels", channels.createJsonObject());
                arguments.put("currentPrograms", currentPrograms.createJsonObject());
                arguments.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA, arguments);
        }

        @Override
        public void getEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, long startTime, long endTime) {
            JSONObject arguments = new JSONObject();
            try {
                // Both time bounds travel as JSON numbers and are read back with getLong.
                arguments.put("metadata", metadata.createJsonObject());
                arguments.put("channels", channels.createJsonObject());
                arguments.put("startTime", startTime);
                arguments.put("endTime", endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA, arguments);
        }

        @Override
        public void getChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metadata, Channel channel, String contextID) {
            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                // The channel goes in as a nested object; the handler reads it back as text with
                // getString.
                arguments.put("channel", channel.createJsonObject());
                arguments.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA, arguments);
        }

        @Override
        public void getChannelsCurrentProgramsForMetaData(UniverseData.Metadata metadata, String[] channelNumbers, String contextID) {
            JSONObject arguments = new JSONObject();
            try {
                arguments.put("metadata", metadata.createJsonObject());
                // Arrays.toString turns the array into text such as [5, 12], which the handler
                // parses with JSONArray. A null array becomes the text null, which fails to parse,
                // so the manager gets a null array.
                arguments.put("channelNumbers", Arrays.toString(channelNumbers));
                arguments.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA, arguments);
        }

        @Override
        public void getFavorites() {


            // No arguments: the handler reads favourites from ApplicationContent instead.
            buildMessageWithAction(GET_FAVORITES, null);

        }

        @Override
        public void deepLink() {

            // The deep link target is read later from the deep link manager on the worker thread.
            buildMessageWithAction("deeplink", null);

        }

        @Override
        public void addFavoriteNode(Node node, String universeID, String rippleAction) {

            JSONObject arguments = new JSONObject();
            try {
                arguments.put("node", node.createJsonObject());
                arguments.put("universeId", universeID);
                // universeName holds rippleAction; the handler reads it back under that same key.
                arguments.put("universeName", rippleAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(ADD_FAVORITE_NODE, arguments);
        }

        @Override
        public void addFavoriteEditorial(Editorial editorial, String universeID, String rippleAction) {
            JSONObject arguments = new JSONObject();
            try {
                // Same layout as addFavoriteNode, with the item under the editorial key.
                arguments.put("editorial", editorial.createJsonObject());
                arguments.put("universeId", universeID);
                arguments.put("universeName", rippleAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(ADD_FAVORITE_EDITORIAL, arguments);
        }

        @Override
        public void addFavoriteChannel(Channel channel, String universeID, String rippleAction) {

            JSONObject arguments = new JSONObject();
            try {
                // Same layout as addFavoriteNode, with the item under the channel key.
                arguments.put("channel", channel.createJsonObject());
                arguments.put("universeId", universeID);
                arguments.put("universeName", rippleAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(ADD_FAVORITE_CHANNEL, arguments);
        }

        @Override
        public void deleteFavorite(String id) {
            JSONObject arguments = new JSONObject();
            try {
                // A null id removes the key, so the handler calls deleteFavorite with an empty id.
                arguments.put("favoriteID", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            buildMessageWithAction(DELETE_FAVORITE, arguments);
        }

        @Override
        public void fetchAppContent() {
            // Null arguments become {}; the fetch branch reads none anyway.
            buildMessageWithAction(FETCH_APP_CONTENT, null);
        }

        @Override
        public void continueFetchAppContentAfterPrimaryUniverseFetched() {
            // Unlike every other binder method, this one starts a fresh thread per call instead of
            // using the shared queue.
            buildMessageWithActionDifferentHandler(CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED, null);
        }

        @Override
        public void checkMetaDataVersionCodeAndFetchRootIfNeeded(String version) {
            JSONObject arguments = new JSONObject();
            try {
                // A null version removes the key, so the handler passes an empty version string to
                // the manager.
                arguments.put("versionCode", version);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            buildMessageWithAction(CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED, arguments);
        }

        @Override
        public void getNodesForSearchResult(String nodeID, String parentID, String universeID) {
            JSONObject arguments = new JSONObject();
            try {
                // Null ids remove their keys. With nodeID 7 and parentID null, the handler keeps
                // nodeID 7 but stops reading at parentID, so parentID and universeID both stay
                // null.
                arguments.put("nodeID", nodeID);
                arguments.put("parentID", parentID);
                arguments.put("universeID", universeID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_NODES_FOR_SEARCH_RESULT, arguments);
        }

        @Override
        public void getEditorialsForSearchResult(String editorialID, String parentID, String universeID) {
            JSONObject arguments = new JSONObject();
            try {
                // Same null handling as the node search: the first null id cuts off every read
                // after it.
                arguments.put("editorialID", editorialID);
                arguments.put("parentID", parentID);
                arguments.put("universeID", universeID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_EDITORIALS_FOR_SEARCH_RESULT, arguments);
        }
    }

    /**
     * Scans the running services for an entry whose class name equals this object's runtime class
     * and reports whether that entry is in the foreground. Since Android 8.0 getRunningServices
     * returns only the caller's own services, which still covers this lookup.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service entry instead of a capped number.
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

    /**
     * Reads the test key only when present and discards its value; failures are swallowed, and
     * nothing is stored or returned.
     */
    private void parcelArgumentsJSON(JSONObject jsonFile) {
        try {
            if (jsonFile.has("test")) jsonFile.getString("test");
        } catch (JSONException e) {

        }
    }

    /**
     * Builds a dismissable, high-priority notification whose tap opens MainActivity, with text and
     * title taken from Utils.
     */
    private Notification getNotification() {
        CharSequence text = Utils.getNotificationText();

        // The PendingIntent to launch activity.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        // On Android 8.0 and later a notification appears only if a channel with this id has been
        // created.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "shared_vod_app")
                .setContentIntent(activityPendingIntent)
                .setContentText(text)
                .setContentTitle(Utils.getNotificationTitle())
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());


        // Returns the built notification without posting it; posting is left to the caller.
        return builder.build();
    }
}
