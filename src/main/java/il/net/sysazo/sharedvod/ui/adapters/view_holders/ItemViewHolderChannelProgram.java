/*
 * Holds the views of one program row in a channel schedule list. The row has a collapsed summary,
 * an expanded details block, a more-info area with a toggle, and a lock image. Unlike the grid and
 * logo holders it sets no sizes; all dimensions come from the inflated layout. The constructor
 * looks up each child view once, so callers can fill them on every bind without searching again.
 * Taps and long presses on the whole row go to the MyViewHolderClicks callback passed in.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

/**
 * Every view field is public and assigned once in the constructor, so callers read the views
 * directly rather than through getters.
 */
public class ItemViewHolderChannelProgram extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener{
    public LinearLayout expandedProgramDetailsContainer;
    public LinearLayout item_container;
    public LinearLayout collapsed_details_view_container;
    public TextView programName;
    public TextView timeTextView;
    public TextView dayTextView;
    public TextView dateTextView;
    /**
     * programName and timeTextView sit in the collapsed row, while programNameExpandede and
     * timeTextViewExpandede are separate views with their own ids in the details block. Setting
     * text on one pair does not change the other.
     */
    public TextView timeTextViewExpandede;
    public TextView ratingTextView;
    public View whiteLine;
    public TextView genereTextView;
    public TextView synopsisTextView;
    public TextView programNameExpandede;
    public ImageView imageView;
    public FrameLayout frameLayout;
    public LinearLayout moreInfoToggleButton;
    public LinearLayout moreInfoLayout;
    public ImageView moreInfoPluseImageView;
    public TextView moreInfoTextTV;
    public MyViewHolderClicks myViewHolderClicks;
    public LinearLayout itemViewHolderChannelProgramMoreInfoLayoutContainer;
    public ImageView itemViewHolderChannelProgramLockImageView;

    /**
     * Each findViewById result is cast to the widget type the fields declare. If the layout lacks
     * an id, that field stays null; if the id names a different widget type, the cast throws
     * ClassCastException.
     */
    public ItemViewHolderChannelProgram(Context context, View view, MyViewHolderClicks myViewHolderClicks) {
        super(view);

        collapsed_details_view_container = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_program_collapsed_view_container);
        item_container = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_program_container);
        programName = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_name_tv);
        timeTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_time_tv);
        expandedProgramDetailsContainer = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_program_details_container);
        programNameExpandede = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_program_name_tv);
        dayTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_day_tv);
        dateTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_date_tv);
        timeTextViewExpandede  = (TextView)
                view.findViewById(R.id.item_view_holder_details_channel_program_time_tv);
        ratingTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_age_restrictions_tv);
        // whiteLine is kept as a plain View, so any widget type under that id is accepted.
        whiteLine = view.findViewById(R.id.white_line);
        genereTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_genere_tv);
        synopsisTextView = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_synopsis);
           imageView = (ImageView)
                view.findViewById(R.id.item_view_holder_channel_program_image_view);

        // The more-info toggle is a LinearLayout, not a Button. This holder attaches no listener
        // to it, only to the whole row.
        moreInfoToggleButton = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_program_more_info_button);
        moreInfoLayout  = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_program_more_info_layout);
        moreInfoPluseImageView = (ImageView)
                view.findViewById(R.id.item_view_holder_channel_program_more_info_plus_image);
        moreInfoTextTV = (TextView)
                view.findViewById(R.id.item_view_holder_channel_program_more_info_text);
        itemViewHolderChannelProgramMoreInfoLayoutContainer = (LinearLayout)
                view.findViewById(R.id.item_view_holder_channel_program_more_info_layout_container);
        itemViewHolderChannelProgramLockImageView = (ImageView)
                view.findViewById(R.id.item_view_holder_channel_program_lock_image_view);

        this.myViewHolderClicks = myViewHolderClicks;

        // Listeners go on the root item view, so a press anywhere in the row that no clickable
        // child consumes reaches onClick or onLongClick.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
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
        // Returning true consumes the long press, so the row does not also report a short click.
        return true;
    }
    /**
     * Same size-class test as the other holders; it is static, so it can be called without a
     * holder instance.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
