/*
 * Watches Android MediaRouter live-video routes for external displays and sorts each presentation
 * display into a category: digital, analog, mirror, compromised or unknown. It reports each
 * category's connect and disconnect to the player directly, and to an OutputControlListener
 * through a handler post. A six-slot boolean array, indexed by the OUTPUT_DEVICE_* values, records
 * which categories are currently reported connected, so a category is announced only when it
 * changes. It also receives usage-rule events from the player, keeps the latest ControlInfo for
 * getAccessState, and forwards the state and caps to the listener. Nothing is watched until
 * startDetection runs; stopDetection unregisters both callbacks and clears the recorded state.
 */
package dorsafen.nmp.sdk.oc;

import android.content.Context;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.PlayerInterface;

/**
 * <h1>Output Controller</h1>
 * The OutputController class can be used to handle output control when an external device is connected over HDMI, WiFi or Analog connection.
 */
public class OutputController {
    private static final String TAG = "OutputController";
    /**
     * MediaRouter class instance
     */
    private MediaRouter mMediaRouter = null;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this object, so listener callbacks run on that thread. This initializer runs before either
     * constructor body, and the package-private constructor then replaces it.
     */
    private Handler mHandler = new Handler();
    private OutputControlListener mOutputControlListener;
    /**
     * Sized 6 to cover OUTPUT_DEVICE_LOCAL (0) through OUTPUT_DEVICE_UNKNOWN (5); slot n is true
     * while category n is reported connected. The categorizer never returns 0, so slot 0 stays
     * false.
     */
    private boolean [] mOutputDeviceArray = new boolean[6];
    private boolean mDetectionEnabled = false;
    private ControlInfo mControlInfo;
    private PlayerInterface mOcPlayer;
    /**
     * Compared for exact equality with the display's text, before any substring check.
     */
    private static final String COMPROMISED_NAME = "Compromised";
    private RouteInfo mRouteInfoHelper = new RouteInfo();


    /** No Access state is required; Player must Stop and block content usage on the device */
    public static final int ACCESS_STATE_BLOCKED = 4;
    /** The content is playing with its resolution limited */
    public static final int ACCESS_STATE_RESOLUTION_LIMIT = 2;
    /** The content is playing with its estimated bitrate limited to the one given by "BitrateLimit" */
    public static final int ACCESS_STATE_BITRATE_LIMIT = 1;
    /** The content is playing without limitations */
    public static final int ACCESS_STATE_NO_LIMITATION = 0;
    /** Content usage is allowed under Player/Device response restriction  */
    public static final int ACCESS_STATE_RESTRICTIVE = 3;

    /**
     * Indicates an unknown output device is connected
     */
    public static final int OUTPUT_DEVICE_UNKNOWN = 5;
    /**
     * Indicates a compromised device is found
     */
    public static final int OUTPUT_DEVICE_COMPROMISED = 4;
    /**
     * Indicates a WiFi or virtual display is connected
     */
    public static final int OUTPUT_DEVICE_MIRROR = 3;
    /**
     * Indicates an analog device is connected
     */
    public static final int OUTPUT_DEVICE_ANALOG = 2;
    /**
     * Indicates an HDMI device is connected
     */
    public static final int OUTPUT_DEVICE_DIGITAL = 1;
    /**
     * Indicates there is no external device connected
     */
    public static final int OUTPUT_DEVICE_LOCAL = 0;


    /**
     * Only two of these callbacks act. A presentation display change is treated as a connect, and
     * a removed route as a disconnect; the rest only log.
     */
    MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "Enter");
            NMPLog.d(TAG, "Leave");
        }

        @Override
        public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "Enter");
            NMPLog.d(TAG, "Leave");
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "Enter");
            if(info != null) {
                // A change can also mean the display went away. Then the route has no presentation
                // display, and the handler disconnects every recorded category despite the true
                // flag.
                notifyDeviceConnectedAndDisConnected(info, true);
            }
            NMPLog.d(TAG, "Leave");
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "Enter");
            NMPLog.d(TAG, "Leave");
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "Enter");
            if(info != null) {
                notifyDeviceConnectedAndDisConnected(info, false);
            }
            NMPLog.d(TAG, "Leave");
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "Enter");
            NMPLog.d(TAG, "Leave");
        }

        @Override
        public void onRouteGrouped(MediaRouter router, MediaRouter.RouteInfo info, MediaRouter.RouteGroup group, int index) {
            NMPLog.d(TAG, "Enter");
            NMPLog.d(TAG, "Leave");
        }

        @Override
        public void onRouteUngrouped(MediaRouter router, MediaRouter.RouteInfo info, MediaRouter.RouteGroup group) {
            NMPLog.d(TAG, "Enter");
            NMPLog.d(TAG, "Leave");
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "Enter");
            NMPLog.d(TAG, "Leave");
        }
    };

    public OutputController(Context context, PlayerInterface player) {
        NMPLog.d(TAG, "Enter");
        mMediaRouter = (MediaRouter) context.getApplicationContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        mControlInfo = new ControlInfo();
        this.mOcPlayer = player;
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Takes the router, handler and route helper directly instead of looking them up. The player
     * is stored as given.
     */
    OutputController(Context context, PlayerInterface player, MediaRouter mediaRouter, Handler handler, RouteInfo routeInfoHelper) {
        mMediaRouter = mediaRouter;
        mHandler = handler;
        mRouteInfoHelper = routeInfoHelper;
        mControlInfo = new ControlInfo();
        this.mOcPlayer = player;
    }

    /**
     * Returns the current access state set by the player
     */
    public int getAccessState() {
        // Returns 0 before any usage event and after a reset; otherwise the state carried by the
        // latest event's ControlInfo.
        return this.mControlInfo.getAccessState();
    }

    /**
     * Sets the Output Control Listener
     *
     * @param outputControlListener OutputControlListener implementation to listen for device attach events
     *
     */
    public void setOutputControlListener(OutputControlListener outputControlListener) {
        this.mOutputControlListener = outputControlListener;
    }

    /**
     * Starts the detection of the external device being connected
     */
    public void startDetection() {
        NMPLog.d(TAG, "Enter");
        // Repeated calls while enabled do nothing, so the callbacks are registered once. Below API
        // 17 nothing is registered and the flag stays false;
        // MediaRouter.RouteInfo.getPresentationDisplay, which the route helper calls, exists from
        // API 17.
        if (!mDetectionEnabled) {
            if (Build.VERSION.SDK_INT >= 17) {
                mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
                mOcPlayer.setOnUsageRulesListener(mOnUsageRulesListener);
                // State is cleared after registering and before the selected route is queried. A
                // display attached before detection started is then reported as a fresh connect,
                // without waiting for a route callback.
                resetOutputController();
                MediaRouter.RouteInfo route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

                if(route != null) {
                    notifyDeviceConnectedAndDisConnected(route, true);
                }

                mDetectionEnabled = true;
            }
        }
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Clears every device slot and the control info's states and caps without notifying anyone, so
     * categories recorded as connected are dropped silently.
     */
    private void resetOutputController() {
        this.mControlInfo.resetControlInfo();
        int i = 0;
        // The loop variable is unused; the counter i indexes the array, which is written through
        // the field.
        for (boolean bool:mOutputDeviceArray) {
            this.mOutputDeviceArray[i] = false;
            i++;
        }
    }

    /**
     * Stops the detection of the external device being connected
     */
    public void stopDetection() {
        NMPLog.d(TAG, "Enter");
        // There is no enabled check here. Calling it twice, or before starting, repeats the
        // unregister and the reset, and sets the player's usage-rules listener to null each time.
        if (Build.VERSION.SDK_INT >= 17) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
            mOcPlayer.setOnUsageRulesListener(null);
            resetOutputController();
            mDetectionEnabled = false;
        }
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Classifies by the display's text description; the checks run in order and the first match
     * wins, so text holding both "type HDMI" and "VGA" is digital. Text containing "type VIRTUAL"
     * gives OUTPUT_DEVICE_MIRROR (3), and text matching nothing gives OUTPUT_DEVICE_UNKNOWN (5).
     * The result is always 1 to 5, a valid index into the device array, and the argument must be
     * non-null.
     */
    private int getOutputDeviceCategory(String xPresentationDisplayInfo) {
        NMPLog.d(TAG, "Enter with : " + xPresentationDisplayInfo);

        int ret = OUTPUT_DEVICE_UNKNOWN;
        if(xPresentationDisplayInfo.equals(COMPROMISED_NAME)) {
            ret = OUTPUT_DEVICE_COMPROMISED;
        }else if(xPresentationDisplayInfo.contains("type HDMI")) {
            ret = OUTPUT_DEVICE_DIGITAL;
        }else if(xPresentationDisplayInfo.contains("VGA")) {
            ret = OUTPUT_DEVICE_ANALOG;
        }else if(xPresentationDisplayInfo.contains("type WIFI")||xPresentationDisplayInfo.contains("type VIRTUAL")) {
            ret = OUTPUT_DEVICE_MIRROR;
        }
        NMPLog.d(TAG, "Leave with category: " + ret);
        return ret;
    }

    /**
     * The player hears of each change at once through routerStatusChanged. The listener hears of
     * it later, through a posted task.
     */
    private void notifyDeviceConnectedAndDisConnected(MediaRouter.RouteInfo info, boolean connected) {
        NMPLog.d(TAG, "Enter");
        boolean secure = false;

        String presentationDisplayInfo = mRouteInfoHelper.getPresentationDisplay(info);
        // The secure flag comes from the route's presentation display; with no display it is
        // false.
        secure = mRouteInfoHelper.isDisplaySecure(info);

        // With no presentation display, no category can be determined. Every category recorded as
        // connected is therefore reported disconnected, whatever the connected argument says. With
        // slots 1 and 3 set, disconnects go out for 1 and then 3, in index order.
        if(presentationDisplayInfo == null) {
            for(int i = 0; i < mOutputDeviceArray.length; i++) {
                if(mOutputDeviceArray[i]) {
                    mOcPlayer.routerStatusChanged(i, false, secure);
                    mOutputDeviceArray[i] = false;
                    NMPLog.d(TAG, "output device changed ...");
                    notifyOutputDeviceChanged(false,i);
                }
            }
            NMPLog.d(TAG, "Leave");
        }else {
            NMPLog.d(TAG, "get secure display ...");
            int outputDeviceType = getOutputDeviceCategory(presentationDisplayInfo);
            if(connected) {
                // A connect for a category already recorded is dropped, so repeated display-change
                // callbacks for one HDMI display yield a single onDeviceConnected. Two displays of
                // the same category share one slot.
                if(!mOutputDeviceArray[outputDeviceType] ) {
                    mOutputDeviceArray[outputDeviceType] = true;
                    mOcPlayer.routerStatusChanged(outputDeviceType, true, secure);
                    NMPLog.d(TAG, "output device changed ...");
                    notifyOutputDeviceChanged(true,outputDeviceType);

                }
            } else {
                // A disconnect is reported only for a category currently recorded, so removing a
                // route that was never announced does nothing.
                if(mOutputDeviceArray[outputDeviceType]) {
                    mOcPlayer.routerStatusChanged(outputDeviceType, false, secure);
                    mOutputDeviceArray[outputDeviceType] = false;
                    NMPLog.d(TAG, "output device changed ...");
                    notifyOutputDeviceChanged(false,outputDeviceType);

                }
            }
            NMPLog.d(TAG, "Leave");
        }
    }

    /**
     * Installed on the player by startDetection. The delivered ControlInfo replaces the stored one
     * at once, so getAccessState reflects it even when no listener is set.
     */
    OnUsageRulesListener mOnUsageRulesListener = new OnUsageRulesListener() {
        @Override
        public void onNativeOutputControlAccessStatusChanged(final ControlInfo xControlInfo) {
            mControlInfo = xControlInfo;
            // The listener is checked when the event arrives and again when the posted task runs.
            if (mOutputControlListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Copied to a local so that every call below goes to the same listener,
                        // even if setOutputControlListener runs meanwhile.
                        final OutputControlListener listener = mOutputControlListener;
                        if (listener == null) {
                            return;
                        }
                        // The state and caps are read when the task runs, from the object passed
                        // in. Caps go out only for the two limiting states: the bitrate for
                        // ACCESS_STATE_BITRATE_LIMIT (1), and the width and height for
                        // ACCESS_STATE_RESOLUTION_LIMIT (2). Other states get only
                        // onAccessStateChanged.
                        listener.onAccessStateChanged(xControlInfo.getAccessState());
                        if(xControlInfo.getAccessState() == ACCESS_STATE_BITRATE_LIMIT) {
                            NMPLog.d(TAG, "bitrate Capping " + xControlInfo.getBitrateLimit());
                            listener.onBitrateLimitCapped(xControlInfo.getBitrateLimit());
                        } else if (xControlInfo.getAccessState() == ACCESS_STATE_RESOLUTION_LIMIT) {
                            NMPLog.d(TAG, "Resolution Capping " + xControlInfo.getResolutionLimitW() + "x" + xControlInfo.getResolutionLimitH());
                            listener.onResolutionLimitCapped(xControlInfo.getResolutionLimitW(), xControlInfo.getResolutionLimitH());
                        }
                    }
                });
            }
        }
    };

    /**
     * The listener field is read only when the task runs, so whichever listener is set at that
     * moment is the one told, or none.
     */
    private void notifyOutputDeviceChanged(final boolean xConnect, final int xDeviceType) {
        NMPLog.d(TAG, "Enter");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOutputControlListener != null) {
                    if (xConnect) {
                        NMPLog.i(TAG, "device connected to " + xDeviceType);
                        mOutputControlListener.onDeviceConnected(xDeviceType);
                    } else {
                        NMPLog.i(TAG, "device disconnected:" + xDeviceType);
                        mOutputControlListener.onDeviceDisconnected(xDeviceType);
                    }
                }
            }
        });
        NMPLog.d(TAG, "Leave");
    }
}
