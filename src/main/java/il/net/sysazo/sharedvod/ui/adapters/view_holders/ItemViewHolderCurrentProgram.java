/*
 * Holds the views of a channel's current program. These are a collapsed summary row with a live
 * label, an expanded area with a 16:9 image frame, program details, a nested actions list, a
 * progress bar and a group of small media-controller views. The constructor looks up every child
 * once and sizes the image frame from the screen width and size class. Besides view references, it
 * carries two flags, progressBarAnimationDidEnd and isContainSharedLinear, which callers set and
 * read through accessors. Because RecyclerView reuses holders, these flags keep their values
 * across binds unless a caller resets them. Taps and long presses on the whole item go to the
 * MyViewHolderClicks callback passed in.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class ItemViewHolderCurrentProgram extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {
    public LinearLayout collapsed_view_container;
    public LinearLayout item_container;
    public LinearLayout programDetailsContainer;
    public TextView collapsed_view_time_tv;
    public TextView collapsed_view_name_tv;
    public TextView programName;
    public TextView dayTextView;
    public TextView dateTextView;
    public TextView timeTextView;
    public TextView genereTextView;
    public TextView ratingTextView;
    public View whiteLine;
    public TextView synopsisTextView;
    public ImageView currentProgramImageView;
    /**
     * No layout manager is set on this nested list here. A RecyclerView without one lays out no
     * items, so a caller must set one before actions can appear.
     */
    public RecyclerView actionsRecyclerView;
    public FrameLayout frameLayout;
    public LinearLayout moreInfoToggleButton;
    public LinearLayout moreInfoLayout;
    public ImageView moreInfoPluseImageView;
    public TextView moreInfoTextTV;
    public ImageView lockImageView;
    public MyViewHolderClicks myViewHolderClicks;
    public ProgressBar progressBar;
    public LinearLayout expanded_view_container;
    public LinearLayout linearLayoutContainerLabelLive;
    public TextView liveLableTv;
    public FrameLayout videoFragmentDorsafenSmallMediaControllerBar;
    public ProgressBar videoFragmentDorsafenBookmarksProgressbar;
    public TextView videoFragmentDorsafenLiveLableTv;
    /**
     * Private, with a getter and setter; it starts false when the holder is created and changes
     * only through setProgressBarAnimationDidEnd. Because it is per holder, a reused holder
     * reports whatever value its previous item left.
     */
    private boolean progressBarAnimationDidEnd = false;
    public ImageView videoFragmentDorsafenScreenSizeBtn;
    /**
     * Public, so it can be written directly or through setIsContainSharedLinear; both paths change
     * the same field.
     */
    public boolean isContainSharedLinear = false;

    /**
     * context must be an Activity, because it is cast for Utils.getWidth when sizing the frame.
     */
    public ItemViewHolderCurrentProgram(Context context, View view, MyViewHolderClicks myViewHolderClicks) {
        super(view);

        collapsed_view_container = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_current_program_collapsed_view_container);
        collapsed_view_time_tv = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_collapsed_view_time_tv);
        collapsed_view_name_tv = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_collapsed_view_name_tv);
        liveLableTv = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_collapsed_view_live_lable_tv);
        expanded_view_container = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_current_program_expanded_view_container);
        item_container = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_current_program_container);
        programDetailsContainer = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_container);
        frameLayout = (FrameLayout)
                view.findViewById(R.id.item_view_holder_channel_current_program_frame_layout);
        programName = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_program_name_tv);
        dayTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_day_tv);
        dateTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_date_tv);
        timeTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_time_tv);
        genereTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_genere_tv);
        ratingTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_age_restrictions_tv);
        whiteLine = view.findViewById(R.id.white_line);
        synopsisTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_synopsis);
        currentProgramImageView = (ImageView)
                view.findViewById(R.id.item_view_holder_channel_current_program_image_view);
        actionsRecyclerView = (RecyclerView)
                view.findViewById(R.id.item_view_holder_channel_current_program_actions_recycler_view);
        moreInfoToggleButton = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_current_program_more_info_button);
        moreInfoLayout  = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_current_program_more_info_layout);
        moreInfoPluseImageView = (ImageView)
                view.findViewById(R.id.item_view_holder_channel_current_program_more_info_plus_image);
        moreInfoTextTV = (TextView)
                view.findViewById(R.id.item_view_holder_channel_current_program_more_info_text);

        progressBar = (ProgressBar)
                view.findViewById(R.id.item_view_holder_channel_current_program_prog_bar);
        lockImageView = (ImageView)
                view.findViewById(R.id.item_view_holder_channel_current_program_lock_image_view);

        // These ids are looked up inside this item's view, so they resolve only if the item layout
        // contains views with them; otherwise the fields are null.
        videoFragmentDorsafenLiveLableTv = (TextView) view.findViewById(R.id.video_fragment_dorsafen_live_lable_tv);
        videoFragmentDorsafenBookmarksProgressbar = (ProgressBar) view.findViewById(R.id.video_fragment_dorsafen_bookmarks_progressbar);
        linearLayoutContainerLabelLive = (LinearLayout) view.findViewById(R.id.linear_layout_container_label_live);
        videoFragmentDorsafenScreenSizeBtn = (ImageView) view.findViewById(R.id.video_fragment_dorsafen_screen_size_btn);
        videoFragmentDorsafenSmallMediaControllerBar = (FrameLayout) view.findViewById(R.id.video_fragment_dorsafen_small_media_controller_bar);

        // On a tablet the image frame takes a third of the screen width, on a phone the full
        // width, both at 16:9. Example: a 1920-wide tablet gives 640 by 360; a 1080-wide phone
        // gives 1080 by 607, since 9720/16 = 607.5 is truncated.
        if (isTablet(context)) {
            int imageWidth = Utils.getWidth((Activity) context)/3;
            int imageHeight = imageWidth*9/16;
            LinearLayout.LayoutParams par =
                    new LinearLayout.LayoutParams(imageWidth, imageHeight);
            frameLayout.setLayoutParams(par);
        } else {
            int imageWidth = Utils.getWidth((Activity) context);
            int imageHeight = imageWidth * 9 / 16;
            LinearLayout.LayoutParams par =
                    new LinearLayout.LayoutParams(imageWidth, imageHeight);
            frameLayout.setLayoutParams(par);
        }
        this.myViewHolderClicks = myViewHolderClicks;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // Both flags are reset only here, once per holder creation, not on each bind.
        this.progressBarAnimationDidEnd = false;
        isContainSharedLinear = false;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View caller);
        void onLongClick(View caller);
    }



    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View v) {
        myViewHolderClicks.onLongClick(v);
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }
    /**
     * Stores the flag for later reads through isContainSharedLinear; nothing in this holder acts
     * on it.
     */
    public void setIsContainSharedLinear(boolean isContainSharedLinear){
        this.isContainSharedLinear = isContainSharedLinear;
    }
    public boolean isContainSharedLinear(){
        return this.isContainSharedLinear;
    }
    /**
     * Static size-class test; LARGE and XLARGE screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * Returns the flag as last set; false for a newly created holder.
     */
    public boolean isProgressBarAnimationDidEnd() {
        return progressBarAnimationDidEnd;
    }

    public void setProgressBarAnimationDidEnd(boolean progressBarAnimationDidEnd) {
        this.progressBarAnimationDidEnd = progressBarAnimationDidEnd;
    }
}
