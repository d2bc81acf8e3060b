/*
 * Maps a screen or item id to the layout resource to inflate, choosing an international_ver
 * variant whenever the app is not in right-to-left mode. Callers pass one of the CLASS_LAYOUT_ID
 * constants to getLayoutForClass. The player layout also depends on the build flavour. An id with
 * no matching case returns 0, which is not a valid layout resource id.
 */
package il.net.sysazo.sharedvod.managers;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;

public  class SharedVodLayoutManager{

    /**
     * Ids accepted by getLayoutForClass. Each one needs a matching case there, or it maps to 0.
     */
    public static final int CLASS_LAYOUT_ID_MAIN_ACTIVITY=0;
    public static final int  CLASS_LAYOUT_ID_NAVIGATION_DRAWER_ITEM_LAYOUT=1;
    public static final int CLASS_LAYOUT_ID_ITEMS_VIEW_HOLDER_HORIZONTAL_SCROLL_CAROUSEL=2;
    public static final int CLASS_LAYOUT_ID_MOVIE_FRAGMENT=3;
    public static final int CLASS_LAYOUT_ID_SERIES_SEASON_PAGE_FRAGMENT_ITEM=4;
    public static final int CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY=5;
    public static final int CLASS_LAYOUT_ID_SHARED_LINEAR_PLAYER=6;
    public static final int CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_CURRENT_PROGRAM_LAYOUT=7;
    public static final int CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_PROGRAM_LAYOUT=8;

    /**
     * Tablet variant of the channel events screen, looked up apart from id 5.
     */
    public static final int CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY_TABLETS=9;




    /**
     * Reads the text direction once, then picks one of two layouts per id. Example:
     * CLASS_LAYOUT_ID_MOVIE_FRAGMENT (3) returns R.layout.movie_fragment_international_ver in a
     * left-to-right app and R.layout.movie_fragment in a right-to-left app.
     */
    public static int getLayoutForClass(int classId){
        boolean isIntrntionalVersion=isInternationalVersion();
        int layout=0;

        switch (classId){
            case CLASS_LAYOUT_ID_MAIN_ACTIVITY: {
                layout= isIntrntionalVersion?R.layout.next_tv_avtivity_layout_international_ver:R.layout.next_tv_avtivity_layout;
                break;
            }
            case CLASS_LAYOUT_ID_NAVIGATION_DRAWER_ITEM_LAYOUT:{
                layout= isIntrntionalVersion?R.layout.item_view_holder_navigation_drawer_international_ver:R.layout.item_view_holder_navigation_drawer;
                break;
            }
            case CLASS_LAYOUT_ID_ITEMS_VIEW_HOLDER_HORIZONTAL_SCROLL_CAROUSEL:{
                layout= isIntrntionalVersion?R.layout.item_view_holder_horizontal_scroll_series_international_ver:R.layout.item_view_holder_horizontal_scroll_series;
                break;
            }
            case  CLASS_LAYOUT_ID_MOVIE_FRAGMENT:{
                layout= isIntrntionalVersion?R.layout.movie_fragment_international_ver:R.layout.movie_fragment;
                break;
            }
            case CLASS_LAYOUT_ID_SERIES_SEASON_PAGE_FRAGMENT_ITEM:{
                layout= isIntrntionalVersion?R.layout.pager_list_item_international_ver:R.layout.pager_list_item;
                break;
            }
            case CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY:{
                layout= isIntrntionalVersion?R.layout.channel_events_activity_layout_international_ver:R.layout.channel_events_avtivity_layout;
                break;
            }
            case CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY_TABLETS:{
                layout= isIntrntionalVersion?R.layout.channel_events_activity_tablets_layout_international_ver:R.layout.channel_events_activity_tablets_layout;
                break;
            }
            // The player layout depends on both text direction and flavour. Only the "tricom"
            // flavour gets the video_fragment_dorsafen layouts.
            case CLASS_LAYOUT_ID_SHARED_LINEAR_PLAYER:{
                if(isIntrntionalVersion){
                    if(AppController.getFlavoreName().equals("tricom")){
                        layout=R.layout.video_fragment_dorsafen_international_ver;
                    }else{
                        layout=R.layout.shared_linear_player_new_design_international_ver;
                    }
                }else{
                    if(AppController.getFlavoreName().equals("tricom")){
                        layout=R.layout.video_fragment_dorsafen;
                    }else{
                        layout=R.layout.shared_linear_player_new_design_layout;
                    }
                }

                break;
            }
            case CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_CURRENT_PROGRAM_LAYOUT:{
                layout= isIntrntionalVersion?R.layout.item_view_holder_channel_current_program_layout_international_ver:R.layout.item_view_holder_channel_current_program_layout;
                break;
            }
            case  CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_PROGRAM_LAYOUT:{
                layout= isIntrntionalVersion?R.layout.item_view_holder_channel_program_layout_international_ver:R.layout.item_view_holder_channel_program_layout;
                break;
            }
            // Any id without a case gives 0.
            default:{
                layout=0;
            }
        }

        return layout;
    }


    /**
     * International means left-to-right: this returns true exactly when AppController reports that
     * the app is not RTL.
     */
    public static boolean isInternationalVersion(){
        return AppController.isRTL()?false:true;
    }



}
