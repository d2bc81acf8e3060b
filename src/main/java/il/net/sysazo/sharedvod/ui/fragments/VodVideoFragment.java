/*
 * Hosts the shared player view in a full-screen container. On creation it forces landscape when
 * the device is in portrait, ends any open playback session and registers a back-press listener
 * with MainActivity. The onPause callback uses the back-press flag to choose between tearing
 * playback down, which restores the bars, side menu and orientation, and merely pausing content.
 * In release builds the window is marked secure while resumed. For the offline flow,
 * setOfflineFlow must be called before the view is created so the given player is attached in
 * onCreateView.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.costum_views.SharedVodPlayer;

public class VodVideoFragment extends Fragment {

    private FrameLayout containerFrameLayout;
    /**
     * Set by the listener registered in onCreate, read in onPause, and reset there once it has
     * been handled.
     */
    private boolean activityBackPressed = false;

    private boolean offlineFlow = false;
    /**
     * Player supplied through setOfflineFlow and attached when the view is created.
     */
    private SharedVodPlayer sharedVodPlayerOfflineInstance;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rotates only from portrait; sensor landscape then allows either landscape direction.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }


        ((MainActivity) getActivity()).setOnActivityBackPressedListener(new MainActivity.OnActivityBackPressed() {
            @Override
            public void onActivityBackPressed() {
                // Only records the press; onPause reads the flag to decide between ending playback
                // and pausing it.
                activityBackPressed = true;
            }
        });

        // Any failure while closing the session, including a null session id, is caught and
        // printed, so creation continues.
        closeSession();


    }


    private void closeSession() {
        try {
            if (hasCurrentSession())
                AppController.getPlayingManager().serviceActionCloseSession(AppController.getPlayingManager().getCurrentSessionId());

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private boolean hasCurrentSession() {
        // An empty session id means there is no session to close.
        return !AppController.getPlayingManager().getCurrentSessionId().isEmpty();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.vod_video_fragment, container, false);


        findViewsById(contentView);
        // The bars are hidden as soon as the view is built, before any player is attached.
        toggleStatusBarVisibility(false);

        // The offline player is attached only here, so setOfflineFlow called after view creation
        // has no effect on this view.
        if(offlineFlow)
            setSharedVodPlayer(sharedVodPlayerOfflineInstance);


        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.getInstance().hideSideMenu();

        try {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays in release
            // builds; any exception is ignored.
            if (AppController.isRelease())
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cleared on every pause so the secure flag does not stay on the activity window after
            // this fragment is paused.
            if (AppController.isRelease())
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            if(activityBackPressed){
                // Reset so that a later pause is not taken as another back press.
                activityBackPressed = false;

                if(containerFrameLayout != null ){
                    // Clearing the container makes this teardown run at most once for this view.
                    containerFrameLayout = null;
                    try {
                        AppController.getPlayingManager().finishPlayingVod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.toggleBottomNavigationBarVisibility(true);
                    MainActivity.toggleToolBarVisibility(true);
                    toggleStatusBarVisibility(true);
                    MainActivity.getInstance().showSideMenu();
                    fixScreenOrientationByDeviceType();

                }



                // The offline flow resets the universe id to the downloads universe after a back press.
                if(offlineFlow)
                    AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID));



            }
            else{

                // Any other pause leaves the session open and asks the playing manager to pause
                // content and save its parameters.
                AppController.getPlayingManager().pauseContentAndSaveParams();

            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    private void findViewsById(View rootView) {

        containerFrameLayout = rootView.findViewById(R.id.vod_video_fragment_container_frame_layout);


    }




    public void setSharedVodPlayer(SharedVodPlayer sharedVodPlayer) {
        // Needs containerFrameLayout, which is set by onCreateView and cleared by the back-press
        // teardown in onPause.
        containerFrameLayout.addView(sharedVodPlayer);
    }

     public void removeSharedVodPlayerView(SharedVodPlayer sharedVodPlayer) {

        // Removes every child of the container, not only the given player.
        containerFrameLayout.removeAllViews();
    }











    private void showNavigationControl() {
        if (getActivity() != null) {

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }


    private void hideNavigationControlInFullScreenMode() {
        // get full screen mode

        if (getActivity() != null) {


            // The non-sticky immersive flag lets the bars reappear after a user swipe until this
            // is applied again.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


            // Hide status and navigation bars in sticky-less immersive mode
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }


    /**
     * true restores the status bar and clears the full-screen flags, while false enters immersive
     * full screen.
     */
    private void toggleStatusBarVisibility(boolean isStausBarVisible) {
        View decorView = getActivity().getWindow().getDecorView();


        if (isStausBarVisible) {
            // show the status bar

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);

            showNavigationControl();


        } else {

            // hide the status bar
            hideNavigationControlInFullScreenMode();

        }


    }


    /**
     * Picks the device type by which root view the activity layout contains: on mobile it returns
     * to portrait only if currently landscape, on large it forces sensor landscape, and on
     * large_land it leaves the orientation as it is.
     */
    private void fixScreenOrientationByDeviceType() {

        if (getActivity().findViewById(R.id.next_tv_activity_mobile) != null) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (getActivity().findViewById(R.id.next_tv_activity_large) != null) {

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);


        } else if (getActivity().findViewById(R.id.next_tv_activity_large_land) != null) {

        }


    }

    public FrameLayout getContainerFrameLayout() {
        return containerFrameLayout;
    }

    public void setOfflineFlow(SharedVodPlayer sharedVodPlayerOfflineInstance){
        this.offlineFlow = true;
        this.sharedVodPlayerOfflineInstance = sharedVodPlayerOfflineInstance;
    }

    public boolean isOfflineFlow(){
        return this.offlineFlow;
    }


}
