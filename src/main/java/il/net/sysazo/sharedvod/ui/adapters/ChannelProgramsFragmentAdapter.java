/*
 * Shows one channel's program schedule in a RecyclerView. The program airing now gets a rich
 * holder that can host the shared linear player, a bookmark progress bar and an action list; every
 * other program gets a compact row. Tapping a row expands it and collapses the rest. Tapping the
 * already expanded current row reports its position to the listener, but only while the shared
 * player sits inside that holder. The last bound current-program holder is kept in a field, and
 * the player, lock, progress and full-screen methods act on that holder. Each list must go through
 * fixItemsLayoutInfo before binding, because getItemViewType reads the view type stored on each
 * Program.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderChannelProgram;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderCurrentProgram;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;

import java.util.ArrayList;

/**
 * RecyclerView adapter over the Program list of one Channel, with two view types and one
 * adapter-wide more-info toggle state.
 */
public class ChannelProgramsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list taken from the channel; fixItemsLayoutInfo and the click handlers change flags
     * on its Program objects in place.
     */
    private ArrayList<Program> programArrayList;

    /**
     * Used by the click handlers to turn a tapped view into a position; set by the second
     * constructor or by onAttachedToRecyclerView.
     */
    private RecyclerView recyclerView;
    private Activity activity;
    private Channel channel;
    /**
     * Receives onProgramClicked from the current-program row; it must be set before that row can
     * be tapped while it holds the player.
     */
    private ChannelProgramsFragmentAdapterListener callback;
    private ChannelProgramsFragmentInitilizedListener channelProgramFragmentInitializedCallback;
    private boolean displayRTL=false;
    private boolean isVideoFragmentAdded =false;
    /**
     * Last current-program holder bound in onBindViewHolder; null until the first such bind, and
     * every public player, lock and progress method checks or uses it.
     */
    private ItemViewHolderCurrentProgram itemViewHolderCurrentProgram;
    /**
     * One flag for the whole adapter, not one per program: true means the next more-info tap opens
     * the panel, and each row expand resets it to true.
     */
    private boolean isCollapsed=true;
    private int fragmentPosition =0;
    /**
     * Only cleared, never posted to, within this class; stopBookmarkProgressHandler drops its
     * pending callbacks and nulls it.
     */
    private Handler bookmarkProggressHandler;
    public interface ChannelProgramsFragmentAdapterListener {
        void onProgramClicked(int position);
    }
    public interface ChannelProgramsFragmentInitilizedListener {
        void fragmentInitialized(int position);
    }
    /**
     * Set to false by the first constructor and to true by the second; within this class it is
     * otherwise only read through isInitialized.
     */
    private boolean isInitialized;
    private  boolean firstCall =true;

    /**
     * Label built from the channel's technical number and editorial title, ending in " primary" or
     * " secondary" depending on the constructor.
     */
    private String tag;

    /**
     * Constructor without a RecyclerView: it does not mark view types, so setList or
     * setChannelData must run before binding, and recyclerView comes from
     * onAttachedToRecyclerView.
     */
    public ChannelProgramsFragmentAdapter(Activity activity, Channel channel, int fragmentPosition) {
        this.setInitialized(false);
        this.channel=channel;
        this.programArrayList =channel.getProgramArrayList();
        this.activity =activity;
        this.fragmentPosition=fragmentPosition;
        this.tag=channel.getTechnical().getTvChannel()+" "+channel.getChannelEditorial().getTitle()+" primary";
    }

    /**
     * Constructor with a RecyclerView: it stores the view at once and marks view types, but only
     * when the channel has two or more programs.
     */
    public ChannelProgramsFragmentAdapter(Activity activity, Channel channel, RecyclerView recyclerView, int fragmentPosition){

        this.setInitialized(true);
        this.channel=channel;
        this.programArrayList =channel.getProgramArrayList();
        this.activity =activity;
        this.recyclerView=recyclerView;
        // Fixed size lets RecyclerView skip re-measuring itself when items change; this holds only
        // if content changes never alter the list's own size.
        this.recyclerView.setHasFixedSize(true);
        this.fragmentPosition=fragmentPosition;
        this.tag=channel.getTechnical().getTvChannel()+" "+channel.getChannelEditorial().getTitle()+" secondary";
        // With zero or one program the types are not marked here, so any layoutInfo already stored
        // on the Program is used as it stands.
        if (programArrayList.size()>1){
            fixItemsLayoutInfo(programArrayList);
        }
    }

    /**
     * Needed before the current-program row is tapped in expanded state with the player inside,
     * because that click calls the listener without a null check.
     */
    public void setChannelProgramsFragmentAdapterListener(ChannelProgramsFragmentAdapterListener callback) {
        this.callback = callback;
    }

    public void setChannelProgramFragmentInitializedListener(ChannelProgramsFragmentInitilizedListener callback){
        this.channelProgramFragmentInitializedCallback=callback;
    }

    /**
     * Zeroing the bar makes the next bind of the current holder take the animated path in
     * setProgressBarLinearAnimation instead of jumping straight to the bookmark.
     */
    public void resetProgressBar(){
        if (itemViewHolderCurrentProgram !=null){
            itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar.setProgress(0);
        }
    }

    /**
     * Returns the label fixed at construction; later setChannelData calls do not rebuild it.
     */
    public String getTag(){
        return  this.tag;
    }

    // View type 9 marks the program airing now, 10 all other programs
    private void fixItemsLayoutInfo(ArrayList<Program> programs) {
        // The list must be non-empty and the returned index must be in range, since get(indexNow)
        // runs before the loop. Example: four programs with indexNow 2 leave item 2 expanded and
        // current, while items 0, 1 and 3 become collapsed plain rows.
        int indexNow = ContentHelperUtils.getPositionOfCurrentProgramByTime(programs);
        programs.get(indexNow).setLayoutInfo(UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_CURRENT_Program);
        programs.get(indexNow).setExpandedView(true);
        for (int i = 0; i < programs.size(); i++) {
            if (i != indexNow) {
                programs.get(i).setLayoutInfo(UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_Program);
                programs.get(i).setExpandedView(false);
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled cases, so every Program must
        // already carry one of them.
        RecyclerView.ViewHolder returnedViewHolder = null;
        switch (viewType) {
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_Program:
                View row10 = LayoutInflater.from(parent.getContext()).inflate(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_PROGRAM_LAYOUT), parent, false);
                returnedViewHolder = new ItemViewHolderChannelProgram(activity, row10, new ItemViewHolderChannelProgram.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View caller) {
                        // On phones, tapping a non-current program pauses the linear audio if a
                        // listener exists; tablets keep it playing.
                        if (AppController.getPlayingManager().getPlayingManagerLinearListener() != null && !Utils.isTablet(activity)) AppController.getPlayingManager().getPlayingManagerLinearListener().pauseAudio();
                        // Layout position comes from the RecyclerView, so this needs recyclerView
                        // to be set and the list to match what is on screen.
                        int adapterPosition = recyclerView.getChildLayoutPosition(caller);
                        Program program =programArrayList.get(adapterPosition);
                        if (!program.isExpandedView()){
                            program.setExpandedView(true);
                        }
                        // Collapses every other row and clears more-info on all rows, including
                        // the tapped one, so a newly expanded row always starts with its panel
                        // closed.
                        for (int i=0;i<programArrayList.size();i++){
                            if (adapterPosition!=i){
                                programArrayList.get(i).setExpandedView(false);
                            }
                            programArrayList.get(i).setMoreInfo(false);
                        }
                        // Resetting the shared flag keeps the next more-info tap in step with the
                        // panels just closed above.
                        isCollapsed=true;
                        // A full rebind is used because two rows change at once: the new expanded
                        // row and the previously expanded one.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onLongClick(View caller) {
                    }

                });

                break;
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_CURRENT_Program:
                View row9 = LayoutInflater.from(parent.getContext()).inflate(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_CURRENT_PROGRAM_LAYOUT), parent, false);
                returnedViewHolder = new ItemViewHolderCurrentProgram(activity, row9, new ItemViewHolderCurrentProgram.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View caller) {
                        // Tapping the current program resumes linear audio when a listener exists,
                        // undoing the pause from the plain-row click.
                        if (AppController.getPlayingManager().getPlayingManagerLinearListener() != null) {
                            AppController.getPlayingManager().getPlayingManagerLinearListener().resumeAudio();
                        }
                        int adapterPosition = recyclerView.getChildLayoutPosition(caller);
                        Program program =programArrayList.get(adapterPosition);
                        // First tap on a collapsed current row only expands it. Example: with row
                        // 4 expanded, tapping current row 1 expands 1, collapses 4 and rebinds.
                        if (!program.isExpandedView()){
                            program.setExpandedView(true);
                            for (int i=0;i<programArrayList.size();i++){
                                if (adapterPosition!=i){
                                    programArrayList.get(i).setExpandedView(false);
                                }
                                programArrayList.get(i).setMoreInfo(false);
                            }
                            isCollapsed=true;
                            notifyDataSetChanged();
                        }else {
                            // Second tap on the already expanded row reports the position only
                            // while the shared player is inside the holder; otherwise nothing
                            // happens.
                            if (needToOpenFullScreen()){
                                callback.onProgramClicked(adapterPosition);
                            }
                        }
                    }

                    @Override
                    public void onLongClick(View caller) {
                    }
                });
                break;

            }
        return returnedViewHolder;
    }

    /**
     * False when no current holder has been bound yet; otherwise true only while that holder
     * reports it contains the shared linear player.
     */
    private boolean needToOpenFullScreen() {
        boolean res=false;
        if (itemViewHolderCurrentProgram!=null){
            res=itemViewHolderCurrentProgram.isContainSharedLinear();
        }
        return res;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's type rather than the position, so each branch casts to the
        // holder class created for that type.
        switch (holder.getItemViewType()) {
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_CURRENT_Program:
                // Each bind replaces the stored holder, so after recycling the field points to
                // whichever current-program holder was bound last.
                itemViewHolderCurrentProgram = (ItemViewHolderCurrentProgram) holder;
                // The collapsed state shows only title, start time and live label; the expanded
                // branch below fills all other fields.
                if (!programArrayList.get(position).isExpandedView()) {
                    itemViewHolderCurrentProgram.collapsed_view_name_tv.setText(programArrayList.get(position).getTitle());
                    String timeStart = ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getStart(), "HH:mm");
                    itemViewHolderCurrentProgram.collapsed_view_time_tv.setText(timeStart);
                    itemViewHolderCurrentProgram.collapsed_view_container.setVisibility(View.VISIBLE);
                    itemViewHolderCurrentProgram.expanded_view_container.setVisibility(View.GONE);
                    itemViewHolderCurrentProgram.liveLableTv.setText(ContentHelperUtils.getTranslationByKey("small_player_live"));
                } else {
                    itemViewHolderCurrentProgram.collapsed_view_container.setVisibility(View.GONE);
                    itemViewHolderCurrentProgram.expanded_view_container.setVisibility(View.VISIBLE);
                    itemViewHolderCurrentProgram.programName.setText(programArrayList.get(position).getTitle());

                    // Only the first language entry of the genre is shown; with none, the genre
                    // text keeps whatever the recycled holder last showed.
                    if (!programArrayList.get(position).getGenre().getLang().isEmpty())
                        itemViewHolderCurrentProgram.genereTextView.setText(programArrayList.get(position).getGenre().getLang().get(0).getTitle());
                    // For one flavor the rating is adjusted first, so the empty-title check and
                    // the rating text below both see the adjusted value.
                    if (AppController.getFlavoreName().equals("next")) {
                        Utils.fixProgramRating(programArrayList.get(position));
                    }
                    // The separator line appears only next to a non-empty rating title.
                    if (!programArrayList.get(position).getRating().getTitle().isEmpty()) {
                        itemViewHolderCurrentProgram.whiteLine.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolderCurrentProgram.whiteLine.setVisibility(View.GONE);
                    }

                    itemViewHolderCurrentProgram.ratingTextView.setText(programArrayList.get(position).getRating().getTitle());

                    String timeStart = ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getStart(), "HH:mm");
                    String timeEnd = ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getEnd(), "HH:mm");
                    String dayTxt = ContentHelperUtils.getDayNameFromSeconds(programArrayList.get(position).getPeriod().getStart());
                    // One flavor shows the day text whole; the others split it on spaces and show
                    // the second word, so "a b" shows "b".
                    if (AppController.getFlavoreName().equals("tricom")) {
                        itemViewHolderCurrentProgram.dayTextView.setText(dayTxt);
                    } else {
                        try {
                            String[] dayTxes = dayTxt.split(" ");
                            if (dayTxes[1] != null) {
                                itemViewHolderCurrentProgram.dayTextView.setText(dayTxes[1]);
                            } else {
                                itemViewHolderCurrentProgram.dayTextView.setText(dayTxt);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    itemViewHolderCurrentProgram.dateTextView.setText(ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getStart(), "dd.MM"));


                    itemViewHolderCurrentProgram.timeTextView.setText(timeStart + "-" + timeEnd);
                    itemViewHolderCurrentProgram.synopsisTextView.setText(programArrayList.get(position).getSynopsis());

                    itemViewHolderCurrentProgram.moreInfoTextTV.setText(ContentHelperUtils.getTranslationByKey("small_player_more_information"));

                    // Stays empty when the program has no promo images, so Glide gets an empty
                    // path instead of a built image URL.
                    String programImage = "";
                    if (programArrayList.get(position).getPromoImages() != null && programArrayList.get(position).getPromoImages().size() > 0) {
                        programImage += PhotoManager.concatenateChannelCurrentProgramImagePath(programArrayList.get(position));
                    }
                    if (activity != null) {
                        GlideApp
                                .with(activity)
                                .load(programImage)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(new RequestOptions().fitCenter().placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES,activity)))
                                .into(itemViewHolderCurrentProgram.currentProgramImageView);
                    }

                    // The stored more-info flag is inverted on purpose: moreInfoToggle(..., false)
                    // opens the panel and true closes it.
                    if (programArrayList.get(position).isMoreInfo()){
                        moreInfoToggle(itemViewHolderCurrentProgram,false);
                    }else{
                        moreInfoToggle(itemViewHolderCurrentProgram,true);
                    }

                    itemViewHolderCurrentProgram.moreInfoPluseImageView.setImageResource(R.drawable.ic_add_black_24dp);

                    // The listener reads and flips the adapter-wide isCollapsed, not the program's
                    // own flag, and writes the result back through the bind-time position.
                    itemViewHolderCurrentProgram.moreInfoToggleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isCollapsed){
                                isCollapsed=false;
                                moreInfoToggle(itemViewHolderCurrentProgram,false);
                                programArrayList.get(position).setMoreInfo(true);
                            }else{
                                isCollapsed=true;
                                moreInfoToggle(itemViewHolderCurrentProgram,true);
                                programArrayList.get(position).setMoreInfo(false);
                            }
                        }
                    });
                    // "tricom" hides the action list and the small media controller bar. Other
                    // flavors show the live label, the bookmark bar and a horizontal action list
                    // built fresh on every bind.
                    if (AppController.getFlavoreName().equals("tricom")){
                        itemViewHolderCurrentProgram.actionsRecyclerView.setVisibility(View.GONE);
                        itemViewHolderCurrentProgram.videoFragmentDorsafenSmallMediaControllerBar.setVisibility(View.GONE);
                    }else{
                        itemViewHolderCurrentProgram.linearLayoutContainerLabelLive.setVisibility(View.VISIBLE);
                        itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar.setVisibility(View.VISIBLE);
                        itemViewHolderCurrentProgram.videoFragmentDorsafenLiveLableTv.setText(ContentHelperUtils.getTranslationByKey("small_player_live"));
                        // Handler callbacks are dropped before the bar is set again, so an older
                        // bind cannot push progress onto this holder later.
                        stopBookmarkProgressHandler();
                        setProgressBar();
                        itemViewHolderCurrentProgram.actionsRecyclerView.setHasFixedSize(true);
                        LinearLayoutManager layoutManager
                                = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                        itemViewHolderCurrentProgram.actionsRecyclerView.setLayoutManager(layoutManager);
                        // A new horizontal actions adapter is built on every bind from the shared
                        // program-actions list, so the action row always matches that list.
                        LinearProgramActionsAdapter linearProgramActionsAdapter = new LinearProgramActionsAdapter(activity, AppController.getLinearProgramActionsManager().getProgramActions(), itemViewHolderCurrentProgram.actionsRecyclerView);
                        itemViewHolderCurrentProgram.actionsRecyclerView.setAdapter(linearProgramActionsAdapter);
                        // Bottom margin is 6 on tablets and 8 on phones; these are raw pixel
                        // values and are written straight into the existing layout params.
                        if (Utils.isTablet(activity)) {
                            FrameLayout.LayoutParams paramsNag = (FrameLayout.LayoutParams) itemViewHolderCurrentProgram.linearLayoutContainerLabelLive.getLayoutParams();
                            paramsNag.bottomMargin = 6;
                        } else {
                            FrameLayout.LayoutParams paramsNag = (FrameLayout.LayoutParams) itemViewHolderCurrentProgram.linearLayoutContainerLabelLive.getLayoutParams();
                            paramsNag.bottomMargin = 8;
                        }
                    }
                    // The screen-size button is always hidden in this adapter, whatever the
                    // flavor.
                    itemViewHolderCurrentProgram.videoFragmentDorsafenScreenSizeBtn.setVisibility(View.GONE);
                    // The lock icon shows unless the playing manager reports this channel's
                    // content as acquired; each bind recomputes it, overriding
                    // setLockImageViewVisible and setUnlockImageView.
                    if (AppController.getPlayingManager().isChannelContentAcquired(channel)){
                        itemViewHolderCurrentProgram.lockImageView.setVisibility(View.GONE);
                    }else{
                        itemViewHolderCurrentProgram.lockImageView.setVisibility(View.VISIBLE);
                    }

                    // When the shared player already sits in this holder and is not playing, a
                    // rebind resumes video, so a notifyDataSetChanged does not leave it paused.
                    if (itemViewHolderCurrentProgram.isContainSharedLinear){
                        if (!AppController.getPlayingManager().getSharedLinearPlayer().isPlaying()){
                            AppController.getPlayingManager().getPlayingManagerLinearListener().resumeVideo();
                        }

                    }
                }
                break;
            case UIConstants.VIEW_HOLDERS_VIEW_TYPES_CHANNEL_Program:
                ItemViewHolderChannelProgram itemViewHolderChannelProgram = (ItemViewHolderChannelProgram) holder;
                // Plain rows show title and start time when collapsed; the expanded branch repeats
                // most of the current-program fields with this holder's views.
                if (!programArrayList.get(position).isExpandedView()) {
                    itemViewHolderChannelProgram.collapsed_details_view_container.setVisibility(View.VISIBLE);
                    itemViewHolderChannelProgram.expandedProgramDetailsContainer.setVisibility(View.GONE);
                    itemViewHolderChannelProgram.programName.setText(programArrayList.get(position).getTitle());
                    String timeStart = ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getStart(), "HH:mm");
                    itemViewHolderChannelProgram.timeTextView.setText(timeStart);
                } else {
                    itemViewHolderChannelProgram.collapsed_details_view_container.setVisibility(View.GONE);
                    itemViewHolderChannelProgram.expandedProgramDetailsContainer.setVisibility(View.VISIBLE);
                    itemViewHolderChannelProgram.programNameExpandede.setText(programArrayList.get(position).getTitle());
                    if (!programArrayList.get(position).getGenre().getLang().isEmpty())
                        itemViewHolderChannelProgram.genereTextView.setText(programArrayList.get(position).getGenre().getLang().get(0).getTitle());
                    if (AppController.getFlavoreName().equals("next")) {
                        Utils.fixProgramRating(programArrayList.get(position));
                    }
                    if (!programArrayList.get(position).getRating().getTitle().isEmpty()) {
                        itemViewHolderChannelProgram.whiteLine.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolderChannelProgram.whiteLine.setVisibility(View.GONE);
                    }

                    itemViewHolderChannelProgram.ratingTextView.setText(programArrayList.get(position).getRating().getTitle());

                    String timeStart = ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getStart(), "HH:mm");
                    String timeEnd = ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getEnd(), "HH:mm");
                    String dayTxt = ContentHelperUtils.getDayNameFromSeconds(programArrayList.get(position).getPeriod().getStart());
                    if (AppController.getFlavoreName().equals("tricom")) {
                        itemViewHolderChannelProgram.dayTextView.setText(dayTxt);
                    } else {
                        // Same second-word rule as the current-program branch, but without the
                        // catch for a NullPointerException.
                        String[] dayTxes = dayTxt.split(" ");
                        if (dayTxes[1] != null) {
                            itemViewHolderChannelProgram.dayTextView.setText(dayTxes[1]);
                        } else {
                            itemViewHolderChannelProgram.dayTextView.setText(dayTxt);
                        }
                    }
                    itemViewHolderChannelProgram.dateTextView.setText(ContentHelperUtils.getDateFromSeconds(programArrayList.get(position).getPeriod().getStart(), "dd.MM"));


                    itemViewHolderChannelProgram.timeTextViewExpandede.setText(timeStart + "-" + timeEnd);
                    itemViewHolderChannelProgram.synopsisTextView.setText(programArrayList.get(position).getSynopsis());

                    // Uses the same image path builder as the current program, and stays empty
                    // when there are no promo images.
                    String programImage = "";
                    if (programArrayList.get(position).getPromoImages() != null && programArrayList.get(position).getPromoImages().size() > 0) {
                        programImage += PhotoManager.concatenateChannelCurrentProgramImagePath(programArrayList.get(position));
                    }

                    if (activity != null) {
                        GlideApp
                                .with(activity)
                                .load(programImage)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(new RequestOptions().fitCenter().placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES,activity)))
                                .into(itemViewHolderChannelProgram.imageView);
                    }


                    // For the flavor matched here, plain rows get no more-info toggle and no lock
                    // update, so those views keep their layout defaults.
                    if (!AppController.getFlavoreName().equals("tricom")) {
                        itemViewHolderChannelProgram.moreInfoPluseImageView.setImageResource(R.drawable.ic_add_black_24dp);
                        itemViewHolderChannelProgram.moreInfoTextTV.setText(ContentHelperUtils.getTranslationByKey("small_player_more_information"));
                        if (programArrayList.get(position).isMoreInfo()){
                            moreInfoToggle(itemViewHolderChannelProgram,false);
                        }else{
                            moreInfoToggle(itemViewHolderChannelProgram,true);
                        }

                        // Final copy lets the anonymous listener reach this holder.
                        final ItemViewHolderChannelProgram finalItemViewHolderChannelProgram = itemViewHolderChannelProgram;
                        itemViewHolderChannelProgram.moreInfoToggleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shares isCollapsed with the current-program toggle, so opening
                                // one row's panel makes the next tap on any row close instead of
                                // open.
                                if (isCollapsed){
                                    isCollapsed=false;
                                    moreInfoToggle(finalItemViewHolderChannelProgram,false);
                                    programArrayList.get(position).setMoreInfo(true);
                                }else{
                                    isCollapsed=true;
                                    moreInfoToggle(finalItemViewHolderChannelProgram,true);
                                    programArrayList.get(position).setMoreInfo(false);
                                }
                            }
                        });

                        if (AppController.getPlayingManager().isChannelContentAcquired(channel)){
                            itemViewHolderChannelProgram.itemViewHolderChannelProgramLockImageView.setVisibility(View.GONE);
                        }else{
                            itemViewHolderChannelProgram.itemViewHolderChannelProgramLockImageView.setVisibility(View.VISIBLE);
                        }

                    }
                }
                break;
        }

    }

    /**
     * Reads the channel's bookmark max and position and applies them only when a current holder is
     * bound; otherwise nothing happens.
     */
    private void setProgressBar() {
        int bookmarkMax=ContentHelperUtils.getChannelBookmarkMax(channel);
        int bookmarkPosition=ContentHelperUtils.getChannelBookmarkPosition(channel);
        if (itemViewHolderCurrentProgram !=null){
            setProgressBarLinearAnimation(itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar,bookmarkMax,bookmarkPosition);
        }
    }

    /**
     * The max is always set; the fill is animated only when the bar reads 0, meaning a fresh or
     * reset bar.
     */
    private void setProgressBarLinearAnimation(final ProgressBar linearProgressBar,int max,int bookmarkPosition) {
        linearProgressBar.setMax(max);
        // Checks the stored holder's bar, not the passed bar; they are the same object when called
        // from setProgressBar.
        if (itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar.getProgress()==0){
            // Example: max 3600 and position 1200 on a zeroed bar animate from 0 to 1200 over 1000
            // ms, starting about 1000 ms after the bind; on later binds the bar jumps to 1200
            // directly.
            final Utils.ProgressBarAnimation anim = new Utils.ProgressBarAnimation(linearProgressBar, 0, bookmarkPosition);
            anim.setDuration(1000);
            linearProgressBarAnimationListener(anim,linearProgressBar);
            // The start is posted on the bar's own queue with a delay, so the animation begins
            // after the bind and layout finish.
            linearProgressBar.postDelayed(new Runnable() {
                public void run() {
                    if (linearProgressBar!=null){
                        linearProgressBar.startAnimation(anim);
                    }
                }
            }, 1000);

        }else {
            linearProgressBar.setProgress(bookmarkPosition);
        }
    }

    /**
     * Sets the bar directly with no animation and no null check, so it needs a current holder to
     * have been bound first.
     */
    public void updateProgressBar(Channel channel) {
        itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar.setProgress(ContentHelperUtils.getChannelBookmarkPosition(channel));
    }

    /**
     * Stores on the holder whether the fill animation is running, false at start and true at end,
     * for isProgressBarAnimationDidEnd to read.
     */
    private void linearProgressBarAnimationListener(Utils.ProgressBarAnimation anim, final ProgressBar linearProgressBar) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (itemViewHolderCurrentProgram !=null)
                    itemViewHolderCurrentProgram.setProgressBarAnimationDidEnd(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (itemViewHolderCurrentProgram !=null)
                    itemViewHolderCurrentProgram.setProgressBarAnimationDidEnd(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns false when no current holder is bound, and also while an animation that has started
     * is still running.
     */
    public boolean isProgressBarAnimationDidEnd() {
        boolean res=false;
        if (itemViewHolderCurrentProgram !=null){
            res=itemViewHolderCurrentProgram.isProgressBarAnimationDidEnd();
        }
        return res;
    }

    /**
     * Passing null removes every pending callback and message on the handler; it is then dropped
     * so a later call does nothing.
     */
    public void stopBookmarkProgressHandler(){
        if (bookmarkProggressHandler!=null){
            bookmarkProggressHandler.removeCallbacksAndMessages(null);
            bookmarkProggressHandler=null;
        }
    }
    /**
     * isVisibal true hides the more-info panel and shows the plus icon; false shows the panel with
     * the minus icon. Holders of any other type are ignored.
     */
    private void moreInfoToggle(RecyclerView.ViewHolder holder, boolean isVisibal){

        if (isVisibal){
            if (holder instanceof ItemViewHolderChannelProgram){
                ((ItemViewHolderChannelProgram)holder).itemViewHolderChannelProgramMoreInfoLayoutContainer.setVisibility(View.GONE);
                ((ItemViewHolderChannelProgram)holder).moreInfoPluseImageView.setImageDrawable(null);
                ((ItemViewHolderChannelProgram)holder).moreInfoPluseImageView.setImageResource(R.drawable.ic_add_black_24dp);
            }else if (holder instanceof ItemViewHolderCurrentProgram){
                ((ItemViewHolderCurrentProgram)holder).moreInfoLayout.setVisibility(View.GONE);
                ((ItemViewHolderCurrentProgram)holder).moreInfoPluseImageView.setImageDrawable(null);
                ((ItemViewHolderCurrentProgram)holder).moreInfoPluseImageView.setImageResource(R.drawable.ic_add_black_24dp);
            }
        }else {
            if (holder instanceof ItemViewHolderChannelProgram){
                ((ItemViewHolderChannelProgram)holder).itemViewHolderChannelProgramMoreInfoLayoutContainer.setVisibility(View.VISIBLE);
                ((ItemViewHolderChannelProgram)holder).moreInfoPluseImageView.setImageDrawable(null);
                ((ItemViewHolderChannelProgram)holder).moreInfoPluseImageView.setImageResource(R.drawable.ic_minus_white_24dp);
            }else if (holder instanceof ItemViewHolderCurrentProgram){
                ((ItemViewHolderCurrentProgram)holder).moreInfoLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolderCurrentProgram)holder).moreInfoPluseImageView.setImageDrawable(null);
                ((ItemViewHolderCurrentProgram)holder).moreInfoPluseImageView.setImageResource(R.drawable.ic_minus_white_24dp);
            }
        }
    }

    @Override
    public int getItemCount() {
        return programArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stores the RecyclerView the adapter is attached to, so the click handlers can find
        // positions even when the first constructor was used.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public ArrayList<Program> getList() {
        return programArrayList;
    }

    /**
     * Replaces the list, marks view types and rebinds everything; the new list must be non-empty
     * for the marking step.
     */
    public void setList(ArrayList<Program> programArrayList) {
        this.programArrayList = programArrayList;
        fixItemsLayoutInfo(this.programArrayList);
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without marking view types or notifying; the caller must make sure types are
     * set and must notify before the next layout.
     */
    public void setListWithoutNotify(ArrayList<Program> programArrayList) {
        this.programArrayList = programArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is whatever fixItemsLayoutInfo, or earlier code, stored on the Program at
        // that position.
        return programArrayList.get(position).getLayoutInfo();
    }

    /**
     * Detaches the shared linear player from the stored holder's frame and clears that holder's
     * player flag; a null holder only resets the added flag.
     */
    public void removeVideoView() {
        isVideoFragmentAdded =false;
        if (itemViewHolderCurrentProgram !=null){
            itemViewHolderCurrentProgram.frameLayout.removeView(AppController.getPlayingManager().getSharedLinearPlayer());
            // Rebinds only when the holder did not report holding the player, and this check runs
            // before the flag is cleared on the next line.
            if (!itemViewHolderCurrentProgram.isContainSharedLinear()){
                notifyDataSetChanged();
            }
            itemViewHolderCurrentProgram.setIsContainSharedLinear(false);
        }
    }

    /**
     * Adds the player only when a current holder is bound and the player has no parent and is not
     * added, since an Android view can have only one parent. Returns true when it was attached.
     */
    public boolean setVideoView(SharedLinearPlayer sharedLinearPlayer) {
        boolean res=false;
        if (itemViewHolderCurrentProgram !=null&&!sharedLinearPlayer.isAdded()&&sharedLinearPlayer.getParent()==null){
            // Hides the holder's progress indicator once the player takes the frame.
            itemViewHolderCurrentProgram.progressBar.setVisibility(View.GONE);
            itemViewHolderCurrentProgram.frameLayout.addView(sharedLinearPlayer);
            itemViewHolderCurrentProgram.setIsContainSharedLinear(true);
            res=true;
        }
        return res;
    }

    /**
     * Replaces channel and list, marks view types and rebinds; isCollapsed, the stored holder and
     * the tag are left as they were.
     */
    public void setChannelData(Channel channel) {
        this.channel=channel;
        this.programArrayList =channel.getProgramArrayList();
        fixItemsLayoutInfo(programArrayList);
        notifyDataSetChanged();
    }

    /**
     * Shows the lock only on the last bound current holder; with none bound this does nothing.
     */
    public void setLockImageViewVisible() {
        if (itemViewHolderCurrentProgram!=null){
            itemViewHolderCurrentProgram.lockImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the lock on the last bound current holder; the next bind resets it from the acquired
     * check.
     */
    public void setUnlockImageView() {
        if (itemViewHolderCurrentProgram!=null){
            itemViewHolderCurrentProgram.lockImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the position passed at construction; this class never changes it.
     */
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    public Channel getChannel() {
        return channel;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }
}
