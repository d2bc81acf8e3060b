/*
 * Hosts a web page in a WebView and an ExoPlayer PlayerView added to a FrameLayout, lets the page
 * drive playback through the JavaScriptClass bridge registered as "Android", and reports player,
 * lifecycle, network, key and HDMI events back through WebViewCalls. View changes requested by the
 * page are posted to the UI thread with runOnUiThread, while playback queries and several controls
 * go straight to the PlayingInteractor. The fragment and the PlayingInteractor share one Asset
 * holding the current url, DRM token, video type and stream type. Loading a Default.aspx page
 * starts a 10-second timeout that finishLoaded cancels; finishLoaded also registers the
 * connectivity receiver, which onDestroy unregisters only if a load completed. Each stopPlayer
 * call removes the player view and creates a new one, sized from the last layout params the page
 * set.
 */
package il.net.sysazo.sharedvod.tv;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Besides the bridge contract, the fragment implements the callback interfaces of
 * PlayingInteractor, TvMainActivity key events, WebViewTimeOutHandler and
 * PhoneStateBroadcastReceiver.
 */
public class MainFragment extends Fragment implements PlayingInteractor.IExoPlayerView ,  TvMainActivity.OnMyKeyEvent, JavaScriptClass.IMainFragment , WebViewTimeOutHandler.WebViewTimeoutHandlerLisntenr , PhoneStateBroadcastReceiver.PhoneStateCallback {


    private FrameLayout frameLayout;
    private PlayerView playerView;
    private WebView webView;
    private ProgressBar progressBar;
    private PlayingInteractor playIteractor;
    private final String TAG = MainFragment.class.getSimpleName();
    private Handler timeOutHandler;
    private WebViewTimeOutHandler webViewTimeOutHandler;
    private PhoneStateBroadcastReceiver phoneStateBroadcastReceiver;
    /**
     * Matches connectivity broadcasts only; used when the receiver is registered after the page
     * finishes loading.
     */
    private IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private WebViewCalls webViewCalls;
    /**
     * Set true only by finishLoaded; it gates the timeout dialog, the no-network handling and the
     * receiver unregistering in onDestroy.
     */
    private boolean isPageLoadedSuccessfully = false;
    /**
     * Holds the last size and margins chosen for the player, so a newly created player view starts
     * with them; null until setPlayerViewSizeAndMargins first runs.
     */
    private FrameLayout.LayoutParams lp;
    private boolean stam;
    private boolean isPip;
    private Asset asset;
    private JavaScriptClass javaScriptClass;
    /**
     * Created only when AppController.isDebug() is true, so every use of it is guarded by that
     * same check.
     */
    private TextView tvErrorForDebug;
    /**
     * Counts back presses while the debug error text is showing; it is reset to zero on the second
     * press.
     */
    private int backPressCounter = 0;
    /**
     * The current top-level page url, which picks the back and exit behaviour; only
     * webViewConfigurations and changeUrl assign it, so navigation inside the page leaves it
     * unchanged.
     */
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tv_main_fragment, container, false);
        // The order matters: findViews supplies the web view that WebViewCalls wraps in
        // initVarriables, and initVarriables creates the bridge object and the timeout handler
        // that loadWebViewSettings uses.
        findViews(view);
        BuildTextViewForDebug(view);
        initVarriables();
        loadWebViewSettings();
        return view;
    }

    /**
     * Create playerView in case that video playing by url.
     */
    public void initialPlayerView()  {

        // When called from a UI-thread runnable (playNewVideo, or stopPlayer via closePlayer),
        // runOnUiThread runs this at once, so playerView is set before the caller continues; from
        // other threads it is queued.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one player view exists at a time; a call made while one is attached does
                // nothing.
                if (playerView == null) {
                    playerView = new PlayerView(getActivity());
                    playerView.setBackgroundResource(R.color.exoPlayerColor);
                    // With no size from the page yet, this builds zero-width, zero-height params
                    // with no margins and applies them to the new view, so the player stays
                    // invisible until the page calls setPlayerView.
                    if(lp == null)
                        setPlayerViewSizeAndMargins(0,0,0,0,0,0);
                    else
                        playerView.setLayoutParams(lp);
                    playerView.setUseController(false);
                    playerView.setShutterBackgroundColor(Color.TRANSPARENT);
                    frameLayout.addView(playerView);
                }
            }
        });
    }

    /**
     * Remove the playerView
     */
    public void removePlayerView()  {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the reference lets the next initialPlayerView call build a new view.
                if (playerView != null) {
                    frameLayout.removeView(playerView);
                    playerView = null;
                }
            }
        });
    }

    /**
     * All the settings configuration of WebView
     */
    private void loadWebViewSettings() {
        webViewConfigurations();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Here url is the page being started, not the field; only Default.aspx pages hide
                // the web view behind the progress bar and start the load timeout.
                if(checkIfUrlContainsDefaultAspx(url)) {
                    isPageLoadedSuccessfully = false;
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // The runnable is posted to run 10000 ms later; finishLoaded removes it,
                    // otherwise it fires on the main thread.
                    timeOutHandler.postDelayed(webViewTimeOutHandler, 10000);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if(checkIfUrlContainsDefaultAspx(url)) {
                    changeLayoutDirection();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        listenToAudioDisconnect();
    }

    /**
     * Put all the WebView configuartions settings.
     */
    private void webViewConfigurations() {
        // Page script reaches the bridge as window.Android, for example Android.playvideo(url,
        // token, videoType, streamType).
        webView.addJavascriptInterface(javaScriptClass,
                "Android");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The start page also sets the url field, so back and exit behaviour follow it until
        // changeUrl replaces it.
        url = TvConstants.NEXT_TV_URL;
        webView.loadUrl(url);
    }

    private void changeLayoutDirection(){
        // True when the fragment's root view is laid out right-to-left; the flag is sent to the
        // page.
        boolean isHebrewLayout = ViewCompat.getLayoutDirection(getView()) ==
                ViewCompat.LAYOUT_DIRECTION_RTL;

        webViewCalls.sendToWebViewAndroidLoadPage(isHebrewLayout);
    }

    private void initVarriables(){
        // The same Asset instance goes to PlayingInteractor, so the values playNewVideo sets on it
        // are shared with the interactor.
        asset = new Asset();
        playIteractor = new PlayingInteractor(getActivity(), MainFragment.this, asset);
        javaScriptClass = new JavaScriptClass(this);
        // Created on the main thread in onCreateView, so the delayed timeout also runs there and
        // may touch views.
        timeOutHandler = new Handler();
        webViewTimeOutHandler = new WebViewTimeOutHandler(this);
        phoneStateBroadcastReceiver = new PhoneStateBroadcastReceiver();
        webViewCalls = new WebViewCalls(webView);
    }

    private void registerToInternetState(){

        // Registers this fragment for connectivity callbacks and the receiver for connectivity
        // broadcasts; this runs each time finishLoaded is called.
        AppController.getInstance().setConnectivityListener(this);
        getActivity().registerReceiver(phoneStateBroadcastReceiver, intentFilter);
    }

    /**
     * find the views id
     * @param view
     */
    private void findViews(View view) {
        frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    /**
     * Create text view in case of debug mode for tracking errors.
     * @param view
     */
    private void BuildTextViewForDebug(View view) {

        if(AppController.isDebug()){
            tvErrorForDebug = new TextView(getActivity());
            // 600 pixels wide and full height; the cast assumes that the inflated root is a
            // RelativeLayout.
            RelativeLayout.LayoutParams  params =  new RelativeLayout.LayoutParams(600,RelativeLayout.LayoutParams.MATCH_PARENT);
            tvErrorForDebug.setLayoutParams(params);
            tvErrorForDebug.setBackgroundResource(R.color.colorAccent);
            tvErrorForDebug.setMovementMethod(new ScrollingMovementMethod());
            tvErrorForDebug.setTextColor(Color.RED);
            tvErrorForDebug.setVisibility(View.GONE);
            tvErrorForDebug.setTextSize(10);
            ((RelativeLayout)view).addView(tvErrorForDebug);
        }

    }

    @Override
    public void onResume() {
        AppController.activityResumed();
        // Tells the page about resume and stop through WebViewCalls, together with the interactor.
        sendStateOfFragmentLifeCycleToWeb(PlayingInteractor.State.OnStart);
        super.onResume();
    }

    @Override
    public void onStop() {
        AppController.activityPaused();
        sendStateOfFragmentLifeCycleToWeb(PlayingInteractor.State.OnStop);
        // A notice goes to the page only if a video is still playing.
        if(playIteractor.isNowPlaying()){
            stopVideoWhenActivityPause();
            if(AppController.isDebug())
                Log.e(TAG, "on Pause send to alex");
        } else
            if(AppController.isDebug())
                 Log.e(TAG, "on Pause");
        super.onStop();
    }

    /**
     * Notify the web side when the activity stopped during playback
     */
    private void stopVideoWhenActivityPause() {

        // Type matching ignores case: live sends the HDMI-connected notice, vod and pvr send play
        // failed, and any other type sends nothing.
        if(asset != null && asset.getVideoType() != null) {
            if (asset.getVideoType().toLowerCase().equals("live"))
                webViewCalls.sendToWebViewAndroiHdmiConnected();
            else if(asset.getVideoType().toLowerCase().equals("vod") || asset.getVideoType().toLowerCase().equals("pvr"))
                webViewCalls.sendToWebViewAndroidPlayFailed();
        }

    }

    /**
     * @return device id
     */
    @Override
    public String getDeviceID() {
        // The ANDROID_ID key is read through Settings.System; an empty result falls through to the
        // empty-string return.
        final String ANDROID_ID = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if(checkIfDeviceIDIsValid(ANDROID_ID))
            return ANDROID_ID;

        return "";
    }

    /**
     * send to web when exoplayer play successfully
     */
    @Override
    public void androidPlayOk() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewCalls.sendToWebViewAndroidPlayIsOk();
            }
        });
    }

    /**
     * Shows the exception as string
     * @param e
     */
    @Override
    public void androidPlayFailed(Exception e) {

        // In debug mode the full stack trace is shown and focused in the debug text view; two back
        // presses then hide it.
        if(AppController.isDebug()) {
            tvErrorForDebug.setVisibility(View.VISIBLE);
            tvErrorForDebug.requestFocus();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            tvErrorForDebug.setText(sw.toString());
        }

        // Clearing the playing flag keeps onStop from sending another notice for this failed
        // video.
        playIteractor.setIsNowPlaying(false);
        webViewCalls.sendToWebViewAndroidPlayFailed();
    }

    /**
     * play is ended
     * @param isEnded
     */
    @Override
    public void playIsEnded(boolean isEnded) {
        webViewCalls.sendToWebViewPlayIsEnded(isEnded);
    }

    /**
     * deaing with Key event like back or focus
     * @param event
     */
    @Override
    public void keyEvent(KeyEvent event) {
        // Only the back key is handled, and only once the web view exists; other keys are ignored
        // here.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && checkIfWebViewIsNotNull()) {
            if(AppController.isDebug())
                handleBackAndFocusDebugMode();
            else
                prefomBackEvent();
        }
    }

    /**
     * Peroform back event
     */
    private void prefomBackEvent() {

        // On a Default.aspx page the back event goes through WebViewCalls; on any other page a
        // script call is run in the page instead.
        if(checkIfUrlContainsDefaultAspx(url))
            webViewCalls.sendToWebViewAndroidBackEvent();
        else
            webView.loadUrl("javascript:emulate(27);");
    }

    /**
     * Debug mode: hide the error screen after two back presses and focus the web view.
     */
    private void handleBackAndFocusDebugMode() {
        if (tvErrorForDebug.getVisibility() == View.VISIBLE) {
            backPressCounter++;
            // Example: the first press raises the counter to 1 and nothing else happens; the
            // second raises it to 2, resets it to 0, hides the error text and returns focus to the
            // web view.
            if (backPressCounter == 2) {
                backPressCounter = 0;
                webView.requestFocus();
                tvErrorForDebug.setVisibility(View.GONE);
            }
        } else
            webViewCalls.sendToWebViewAndroidBackEvent();
    }

    /**
     * initial the exoplayer with the video url, drm token and types from the web side and play the video
     * @param url
     */
    @Override
    public void playNewVideo(final String url, final String token, final String videoType, final String streamStype) {

        // Requests made while the activity is not visible are dropped, not queued.
        if (AppController.isActivityVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The shared asset is cleared and refilled with the page's values before the
                    // player is initialised and prepared.
                    playIteractor.setIsNowPlaying(true);
                    playIteractor.clearAsset();
                    asset.setDrmToken(token);
                    asset.setUrlVideo(url);
                    asset.setVideoType(videoType);
                    asset.setStreamType(streamStype);
                    // the first play has no player view yet (closePlayer makes the later ones)
                    initialPlayerView();
                    // initialPlayerView ran at once above because this is the UI thread, so
                    // playerView is non-null here.
                    playIteractor.initilizePlayer(playerView, streamStype);
                    playIteractor.prepare(url, streamStype);
                }
            });
        }

    }

    /**
     * Closing the player
     */
    @Override
    public void closePlayer() {
        // The zero size is stored before stopPlayer, so the recreated view starts at 0 by 0 until
        // the page sets a new size.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    playIteractor.setIsNowPlaying(false);
                    setPlayerViewSizeAndMargins(0, 0, 0, 0, 0, 0);
                    stopPlayer();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void finishLoaded() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page calls this once it has loaded: it marks success, swaps the progress bar
                // for the web view, cancels the pending timeout, and only then starts listening
                // for connectivity.
                isPageLoadedSuccessfully = true;
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                timeOutHandler.removeCallbacks(webViewTimeOutHandler);

                registerToInternetState();
            }
        });
    }

    @Override
    public void changeUrl(String url) {
        // Only http and https urls are accepted; null or any other scheme is ignored and the field
        // keeps its value.
        if (!isHttpUrl(url))
            return;
        // The field is set before posting and the runnable reads the field, so back and exit
        // behaviour switch to the new url at once.
        this.url = url;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(MainFragment.this.url);
            }
        });
    }

    @Override
    public long getDuration() {
        return playIteractor.getDuration();
    }

    @Override
    public long getCurrentTime()
    {
        return playIteractor.getCurrentPosition();
    }

    @Override
    public boolean getIsPaused() {
        return playIteractor.getIsPaused();
    }

    @Override
    public void setPlay()
    {
        // Play requests are ignored while the activity is not visible; pause has no such check.
        if (AppController.isActivityVisible()) {
            playIteractor.playVideo();
        }
    }

    @Override
    public void setPause()
    {
        playIteractor.pauseVideo();
    }

    @Override
    public void seekTo(String positionMS)
    {
        playIteractor.seekTo(positionMS);
    }

    @Override
    public void fastForward(long positionMS) {
        playIteractor.fastForward(positionMS);
    }

    @Override
    public void rewind(long positionMS) {
        playIteractor.rewind(positionMS);
    }

    @Override
    public long getWindowBufferDurationMS() {
        return playIteractor.getWindowBufferDurationMS();
    }

    @Override
    public long getWindowBufferStartMS() {
        return playIteractor.getWindowBufferStartMS();
    }

    @Override
    public void seekToSaveAssetPosition(String positionMS) {
        playIteractor.seekToSaveAssetPosition(positionMS);
    }

    @Override
    public void goToLive(long offset) {
        playIteractor.goToLive(offset);
    }

    @Override
    public void backToLive() {
        webViewCalls.sendToWebViewAndroidGoToLive();
        // The arguments are read from the asset now, before playNewVideo's runnable clears it, so
        // the same url, token and types are replayed.
        playNewVideo(this.asset.getUrlVideo(),this.asset.getDrmToken(),this.asset.getVideoType(),this.asset.getStreamType());
    }

    @Override
    public void hdmiIsConnected() {
        webViewCalls.sendToWebViewAndroiHdmiConnected();
    }


    @Override
    public void onWebviewTimeoutHandlerState() {

        // The dialog appears only if finishLoaded has not run by the time the timeout fires.
        if(!checkIfPageLoadedSuccessfully()){
            progressBar.setVisibility(View.GONE);
            timeOutHandler.removeCallbacks(webViewTimeOutHandler);
            somethingWrongWithTheConnectionAlert();
        }
    }

    private boolean checkIfDeviceIDIsValid(String deviceID) {
        return !deviceID.isEmpty();
    }

    private boolean checkIfWebViewIsNotNull(){
        return webView != null;
    }

    /**
     * set size and margins of the player view
     * @param width
     * @param height
     * @param marginLeft
     * @param marginTop
     * @param marginRight
     * @param marginBottom
     */
    private void setPlayerViewSizeAndMargins(int width, int height, final int marginLeft, final int marginTop, int marginRight, int marginBottom){
        // Each call builds a new params object, and lp keeps it for views created later; for
        // example, (1280, 720, 10, 20, 0, 0) gives a 1280 by 720 player that sits 10 from the left
        // and 20 from the top.
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        lp.width = width;
        lp.height = height;
        if(playerView != null)
            playerView.setLayoutParams(lp);
    }

    /**
     * send to web api the state of fragment life cycle
     * @param state
     */
    private void sendStateOfFragmentLifeCycleToWeb(PlayingInteractor.State state){
        webViewCalls.sendToWebViewAndroidSetState(playIteractor, state);
    }

    /**
     * show popup when something wrong in the network
     */
    private void somethingWrongWithTheConnectionAlert(){

        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View errorLayout = LayoutInflater.from(getActivity()).inflate(R.layout.tv_error_dialog_layout, null, false);
        ImageView imgClose = (ImageView) errorLayout.findViewById(R.id.iv_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Closing the dialog in any way, including the close icon, leads to exitApp.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                exitApp();
            }
        });

        dialog.addContentView(errorLayout, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.show();

    }

    /**
     * set custom width, height and margin of player view
     * @param width
     * @param height
     * @param marignLeft
     * @param marignTop
     * @param marignRight
     * @param marignBottom
     * @param isPip
     */
    @Override
    public void setPlayerView(final int width, final int height, final int marignLeft, final int marignTop, final int marignRight, final int marignBottom, final boolean isPip) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayerViewSizeAndMargins(width, height,marignLeft, marignTop, marignRight, marignBottom);
                changeLayout(isPip);
            }
        });
    }

    /**
     * change layout mode to pip mode
     * @param isPip
     */
    @Override
    public void changeLayout(boolean isPip) {

        // In pip mode the frame holding the player is raised above the web view; otherwise the web
        // view covers it.
        this.isPip = isPip;
        if(isPip)
            frameLayout.bringToFront();
        else
            webView.bringToFront();

        // The debug error text stays on top in either mode.
        if(AppController.isDebug())
            tvErrorForDebug.bringToFront();
    }

    /**
     * bring the player or the web view to front on the UI thread
     * @param isPip
     */
    @Override
    public void setLayoutParam(final boolean isPip) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeLayout(isPip);
            }
        });

    }

    @Override
    public void exitApp() {
        // On a Default.aspx page the player stops and the app closes; on any other page a popup
        // asks first, and Yes returns to the start page instead of exiting.
        if(checkIfUrlContainsDefaultAspx(url)) {
            stopPlayer();
            finishApp();
        }else
            buildPopupForRusWebsite();
    }

    private void buildPopupForRusWebsite() {
        Dialog dialog;
        dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View exitLayout = LayoutInflater.from(getActivity()).inflate(R.layout.rus_popup, null, false);

        Button btnYes = (Button) exitLayout.findViewById(R.id.btnYes);
        Button btnNo = (Button) exitLayout.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // changeUrl applies the same http/https check and then reloads the start page.
                changeUrl(TvConstants.NEXT_TV_URL);

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.addContentView(exitLayout, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    @Override
    public void onPhoneStateChanged(int type) {
        // Loss of connectivity stops the player and notifies the page, but only after a page load
        // has completed.
        if( type == ConnectivityManager.TYPE_NONE && checkIfPageLoadedSuccessfully()){
            stopPlayer();
            webViewCalls.sendToWebViewGlobalUtilsOnNetworkChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only in finishLoaded, which also sets this flag, so
        // unregistering is skipped if finishLoaded never ran.
        if(checkIfPageLoadedSuccessfully()){
            unregisterPhoneStateBroadcastReceiver();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    private void stopPlayer(){
        // From the UI thread, the view is removed, the interactor is cleared and a new view is
        // added, in that order; from another thread, the removal and re-creation are queued and
        // run after clearParameters.
        removePlayerView();
        playIteractor.clearParameters();
        initialPlayerView();
    }

    private void finishApp(){
        // finishAndRemoveTask also removes the task from recents and needs API 21; older devices
        // use finishAffinity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().finishAndRemoveTask();
        }else
            getActivity().finishAffinity();
    }

    private void listenToAudioDisconnect(){
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Audio device callbacks need API 23, so older devices get no HDMI notice.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            AudioDeviceCallback audioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    if(AppController.isDebug())
                        Log.e("onAudioDevicesRemoved", "hdmiIsnotConnected");

                    // Only the first removed device is checked; if it is HDMI, hdmiIsConnected
                    // sends the HDMI notice to the page.
                    if(removedDevices != null && removedDevices.length >0 && removedDevices[0].getType() == AudioDeviceInfo.TYPE_HDMI)
                        hdmiIsConnected();
                }
            };

            audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
        }
    }

    private void unregisterPhoneStateBroadcastReceiver(){
        getActivity().unregisterReceiver(phoneStateBroadcastReceiver);
    }

    private boolean checkIfPageLoadedSuccessfully() {
        return isPageLoadedSuccessfully;
    }

    private boolean checkIfUrlContainsDefaultAspx(String url){
        // A case-sensitive substring test over the whole url, query string included.
        return url.contains("Default.aspx");
    }

    private boolean isHttpUrl(String url){
        if (url == null)
            return false;
        // Uri.parse does not validate, so a string without a scheme gives null, which fails both
        // comparisons.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
