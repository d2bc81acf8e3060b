/*
 * Shows a program guide: a strip of seven day tabs starting today, above a horizontal list of
 * channels whose programs load in batches around the visible position. On view creation it copies
 * the BTV universe's channels and builds the day tabs, which sets selectedDay. It then builds the
 * channel adapter and only then creates ChannelProgramsPagerDataManager, whose constructor at once
 * requests the first batch for selectedDay's time range. Each time channel scrolling stops, the
 * manager requests another batch centred on the first visible channel. Choosing a day replaces the
 * manager and clears all program lists, and the public setPrograms stores returned programs on the
 * matching channel and pushes them to the adapter.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.EPGDay;
import il.net.sysazo.sharedvod.ui.adapters.EPGFragmentsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.EpgDaysAdapter;
import il.net.sysazo.sharedvod.ui.adapters.EpgSingleChannelAdapter;
import il.net.beldelix.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class EPGFragment extends Fragment implements EpgDaysAdapter.EpgDaysAdapterListener, EpgSingleChannelAdapter.EpgSingleDayAdapterListener {

    private LinearLayout linearLayoutContainer;
    private RecyclerView channelsRecyclerView, daysRecyclerView;
    private Activity activity;
    private ArrayList<EPGDay> dayArrayList;
    private UniverseContent universeContent;
    /**
     * Set from the saved language preference. It drives only the day strip's direction and the
     * locale of day names, while the channel list follows AppController.isRTL().
     */
    private boolean displayRTL = false;
    /**
     * Index in dayArrayList of today's tab. Since the day loop starts from the current date, today
     * is found at index 0.
     */
    private int currentDayPosition = 0;
    /**
     * Its start and end times bound every program request, so it must be set before a
     * ChannelProgramsPagerDataManager is constructed.
     */
    private EPGDay selectedDay;
    private EpgDaysAdapter epgDaysAdapter;
    private EPGFragmentsAdapter epgFragmentsAdapter;
    private LinearLayoutManager horizontalLLM;
    /**
     * In left-to-right mode this is set to the channel count, one past the last index. It is
     * overwritten with the first visible position whenever scrolling stops.
     */
    private int currentFragmentPosition = 0;
    /**
     * An empty value means no filter, and onResume then shows the translated "all" title instead.
     */
    private String filterName = "";


    /**
     * Android needs this empty public constructor to recreate the fragment, so inputs come through
     * the arguments Bundle.
     */
    public EPGFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when no Bundle was set, so the fragment must be created with
        // arguments. A missing key falls back to an empty string.
        filterName = getArguments().getString("filterChannelList", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.epg_fragment_layout, container, false);
        linearLayoutContainer = (LinearLayout) convertView.findViewById(R.id.container);
        activity = getActivity();
        // Order matters here. Views must exist before they are configured, and the language must
        // be known before the day strip is built. universeContent must be copied before the
        // adapters use it, and the pager manager comes last because its constructor fetches with
        // selectedDay and universeContent.
        findViewsByID(convertView);
        getViewDirectionByLanguage();
        initChannelsData();
        setUpUiElements();
        pagerDataManager = new ChannelProgramsPagerDataManager();
        return convertView;
    }

    private void getViewDirectionByLanguage() {
        // Hebrew ("iw") turns on right-to-left day tabs. Any other stored value, or none (default
        // "en"), leaves them left to right.
        SharedPreferences prefs = activity.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        String lang = prefs.getString("user_language_prefrence", "en");
        if (lang.equals("iw")) {
            displayRTL = true;
        }
    }

    private void setUpUiElements() {
        setUpDaysTabView();

        if (universeContent != null) {
            if (!AppController.isRTL()) {
                // The list is reversed in place on the copied channels. firstFetchTempList reads
                // from the end of the list in this same mode, so its first batch starts with the
                // channel that was first before reversing.
                Collections.reverse(universeContent.getChannels().getChannelArrayList());
            }
            epgFragmentsAdapter = new EPGFragmentsAdapter(getActivity(), universeContent.getChannels().getChannelArrayList(), this, channelsRecyclerView);
            channelsRecyclerView.setAdapter(epgFragmentsAdapter);
            if (universeContent.getChannels().getChannelArrayList() != null) {
                if (!AppController.isRTL()) {
                    currentFragmentPosition = universeContent.getChannels().getChannelArrayList().size();
                }
            }

        }
        // Shows the main activity's linear menu button, and for the "next" flavor also the EPG
        // linear menu.
        MainActivity.getInstance().toggleLinearMenuButton(true);
        if (AppController.getFlavoreName().equals("next")) {
            MainActivity.getInstance().toggleEpgLinearMenu(true);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (filterName.isEmpty()) {
            MainActivity.setCategoryName(true, ContentHelperUtils.getTranslationByKey("all"));

        } else {
            MainActivity.setCategoryName(true, filterName);

        }
    }

    /**
     * Runs after a day change: it empties every channel's programs and installs a new adapter over
     * the same channels. Unlike setUpUiElements it does not reverse the list again, so the
     * left-to-right order from the first setup is kept rather than flipped back.
     */
    private void refreshUiElementsForNewDaySelected() {

        if (universeContent != null) {
            clearChannelsData();
            epgFragmentsAdapter = new EPGFragmentsAdapter(getActivity(), universeContent.getChannels().getChannelArrayList(), this, channelsRecyclerView);
            channelsRecyclerView.setAdapter(epgFragmentsAdapter);
            if (universeContent.getChannels().getChannelArrayList() != null) {
                if (!AppController.isRTL()) {
                    currentFragmentPosition = universeContent.getChannels().getChannelArrayList().size();
                }
            }
        }

    }

    /**
     * Clears each program list in place instead of replacing it. Channels whose list is null are
     * skipped.
     */
    private void clearChannelsData() {
        if (universeContent != null && universeContent.getChannels().getChannelArrayList() != null) {
            for (Channel channel : universeContent.getChannels().getChannelArrayList()) {
                if (channel.getProgramArrayList() != null) {
                    channel.getProgramArrayList().clear();
                }
            }
        }
    }

    private void setUpDaysTabView() {
        daysRecyclerView.setHasFixedSize(true);

        // displayRTL reverses the layout so the days run right to left for Hebrew.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, displayRTL);
        daysRecyclerView.setLayoutManager(horizontalLayoutManagaer);

        Calendar now = Calendar.getInstance();
        String todayDate = now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR);
        Locale locale = new Locale(displayRTL ? "iw" : "en");
        // Today's full weekday name in the chosen locale. The loop compares each formatted day
        // against it to find today.
        String weekDay = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
        String title = Utils.getDayHebrewName(weekDay) + "/n" + todayDate;

        String thisYear = String.valueOf(now.get(Calendar.YEAR));
        // Two-digit year for the short label, e.g. 2024 gives "24". It is recomputed for each day
        // in the loop.
        String lastTwoDigits = thisYear.substring(2, thisYear.length());


        dayArrayList = new ArrayList<>();

        now.set(Calendar.DAY_OF_WEEK, now.get(Calendar.DAY_OF_WEEK));


        // Labels are a full weekday name followed by dd.MM.yy, e.g. "Tuesday 05.03.24" in English.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd.MM.yy", locale);

        // Covers seven consecutive days from the current date. Adding a day carries over month and
        // year ends, e.g. 31.12 is followed by 1.1 of the next year.
        for (int i = 0; i < 7; i++) {

            String dayName = sdf.format(now.getTime());
            lastTwoDigits = String.valueOf(now.get(Calendar.YEAR)).substring(2);
            // Unpadded short date, e.g. 5.3.24 for 5 March 2024. Calendar.MONTH is zero-based,
            // hence the +1.
            String dayNumber = now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + lastTwoDigits;

            // Moves the calendar to midnight of this day so the start and end times below count
            // from 00:00:00. Milliseconds are left as they were, and the division by 1000 drops
            // them.
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);

            // Day Of The Week is Today
            if (dayName.contains(weekDay)) {
                // The seven weekday names all differ, so only today's iteration matches. Its range
                // starts at ContentHelperUtils.getCurrentTime() instead of midnight, and its flag
                // is true. Every day's end is 24 hours after that day's midnight.
                dayArrayList.add(new EPGDay(i + 1, dayName, dayNumber, ContentHelperUtils.getCurrentTime(),
                        GeneralUtils.addHoursToGivenTime(now.getTimeInMillis(), 24), true));
                currentDayPosition = i;
            }
            else {
                // Other days start at midnight in seconds, e.g. 1709596800000 ms becomes
                // 1709596800.
                dayArrayList.add(new EPGDay(i + 1, dayName, dayNumber, now.getTimeInMillis() / 1000,
                        GeneralUtils.addHoursToGivenTime(now.getTimeInMillis(), 24), false));
            }

            // add +1 day to move on the next day
            now.add(Calendar.DATE, 1);
        }

        // dayArrayList always holds seven entries, so today's index exists here.
        selectedDay = dayArrayList.get(currentDayPosition);
        setDaysRecyclerAdapter(dayArrayList);

    }

    private void setDaysRecyclerAdapter(ArrayList<EPGDay> dayArrayList) {
        epgDaysAdapter = new EpgDaysAdapter(getActivity(), dayArrayList, this, daysRecyclerView);
        daysRecyclerView.setAdapter(epgDaysAdapter);
        daysRecyclerView.scrollToPosition(currentDayPosition);
    }


    private void findViewsByID(View convertView) {
        daysRecyclerView = (RecyclerView) convertView.findViewById(R.id.epg_fragment_days_recycler_view);
        channelsRecyclerView = (RecyclerView) convertView.findViewById(R.id.epg_fragment_channels_recycler_view);
        channelsRecyclerView.setHasFixedSize(true);
        // Channels run right to left when AppController.isRTL() is true. The scroll listener reads
        // positions from this manager to choose the next batch.
        horizontalLLM = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, AppController.isRTL());
        channelsRecyclerView.setLayoutManager(horizontalLLM);
        channelsRecyclerView.addOnScrollListener(new CustomScrollListener());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initChannelsData() {
        // Only the first universe whose id equals the BTV universe id from the general declaration
        // is used. If none matches, universeContent stays null, and the channel adapter and
        // program fetches are skipped.
        for (UniverseContent universeContentItem : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            // Only Save The Relevant Universe
            if (universeContentItem.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {

                universeContent = new UniverseContent(universeContentItem.getUniverseId(), universeContentItem.getUniverseName(), universeContentItem.getUniverseRootID());
                Channels channels = new Channels();
                // Builds a separate Channels by writing the source to JSON and parsing it back, so
                // the reversing and clearing in this fragment act on the copy. The copy is also
                // published as the EPG BTV universe content.
                channels.parcleJsonObject(universeContentItem.getChannels().createJsonObject().toString());
                universeContent.setChannels(channels);
                ApplicationContent.getInstance().setEpgBtvUniverseContent(universeContent);
                break;
            }
        }
    }

    @Override
    public void onDayItemClick(EPGDay epgDay) {
        epgDaysAdapter.notifyDataSetChanged();
        // selectedDay is assigned before the new manager is built because its constructor at once
        // requests the first batch for selectedDay's range.
        selectedDay = epgDay;
        pagerDataManager = new ChannelProgramsPagerDataManager();
        refreshUiElementsForNewDaySelected();
    }

    @Override
    public void onProgramClick(Channel clickedChannel, int position, Channel currentchannel) {

        // position indexes the clicked channel's program list. A click on the program
        // currentchannel reports as current opens the channel's events screen (tablet or phone
        // variant) with the editorial id; any other program opens a details dialog.
        Program epgProgram = clickedChannel.getProgramArrayList().get(position);

        if (epgProgram.getId().equals(currentchannel.getCurrentProgram().getId())) {
            if (Utils.isTablet(activity)) {
                Intent intent = new Intent(activity, ChannelEventsActivityTablets.class);
                intent.putExtra("clicked_channel", clickedChannel.getChannelEditorial().getId());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ChannelEventsActivity.class);
                intent.putExtra("clicked_channel", clickedChannel.getChannelEditorial().getId());
                activity.startActivity(intent);
            }
        } else {
            Utils.showEpgProgramDialog(getActivity(), clickedChannel.getProgramArrayList().get(position));
        }
    }


    /**
     * Matches channels by editorial tvChannel number as a string, e.g. channelID "12" matches
     * tvChannel 12. With no break, every matching channel is updated. An empty response is
     * replaced with placeholders, and the adapter is told which index j changed.
     */
    public void setPrograms(Programs programsList, String channelID) {
        for (int j = 0; j < universeContent.getChannels().getChannelArrayList().size(); j++) {
            if (String.valueOf(universeContent.getChannels().getChannelArrayList().get(j).getChannelEditorial().getTvChannel()).equals(channelID)) {

                if (programsList.getProgramArrayList().isEmpty()) {
                    universeContent.getChannels().getChannelArrayList().get(j).
                            setProgramArrayList(makeAFakePrograms());
                } else {
                    universeContent.getChannels().getChannelArrayList().get(j).
                            setProgramArrayList(programsList.getProgramArrayList());
                }

                epgFragmentsAdapter.setData(universeContent.getChannels().getChannelArrayList(), j);
            }
        }
    }

    /**
     * Ten placeholder programs, each with the translated "no_current_program" title and a start of
     * -1.
     */
    private ArrayList<Program> makeAFakePrograms() {
        ArrayList<Program> fakePrograms = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Program program = new Program();
            program.setTitle(ContentHelperUtils.getTranslationByKey("no_current_program"));
            program.getPeriod().setStart(-1L);
            fakePrograms.add(program);
        }
        return fakePrograms;
    }

    private ChannelProgramsPagerDataManager pagerDataManager;
    /**
     * When channel scrolling comes to rest, asks the pager manager for the batch around the first
     * visible channel. Other scroll states are ignored.
     */
    public class CustomScrollListener extends RecyclerView.OnScrollListener {
        public CustomScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    System.out.println(
                            "The RecyclerView is not scrolling - Fetching Channels Programs");
                    // The first visible position is the center of the next batch.
                    currentFragmentPosition = horizontalLLM.findFirstVisibleItemPosition();
                    pagerDataManager.prepareNextFetchList(currentFragmentPosition);
                    break;

            }

        }


    }



    /**
     * Gathers a batch of channels into tempList and sends one program request for them over
     * selectedDay's range. A new instance fetches the initial batch right away.
     */
    public class ChannelProgramsPagerDataManager {
        private UniverseData.Metadata programsMetadata;

        /**
         * Buffer for the next request. It is filled by firstFetchTempList or prepareNextFetchList
         * and emptied by fetchChannelsRangePrograms.
         */
        private ArrayList<Channel> tempList;

        private ChannelProgramsPagerDataManager() {
            // The "tricom" flavor uses the general programs metadata; every other flavor uses the
            // EPG programs metadata.
            if (AppController.getFlavoreName().equals("tricom")) {
                programsMetadata = ContentHelperUtils.getProgramsMetadata();
            } else {
                programsMetadata = ContentHelperUtils.getEpgProgramsMetadata();
            }

            tempList = new ArrayList<>();

            firstFetchTempList();
        }


        private void firstFetchTempList() {
            if (universeContent == null) {
                return;
            }
            // In left-to-right mode the batch is the last channel plus up to six more read
            // backwards, e.g. 20 channels give indexes 19 down to 13. The check i <= size stops
            // early on short lists. In right-to-left mode the first six channels, or fewer, are
            // taken.
            if (!AppController.isRTL()) {
                tempList.add(universeContent.getChannels().getChannelArrayList().get(universeContent.getChannels().getChannelArrayList().size() - 1));
                for (int i = 2; i < 8; i++) {

                    if (i <= universeContent.getChannels().getChannelArrayList().size()) {
                        tempList.add(universeContent.getChannels().getChannelArrayList().get(universeContent.getChannels().getChannelArrayList().size() - i));
                    }

                }
            } else {
                for (int i = 0; i < 6; i++) {
                    if (i < universeContent.getChannels().getChannelArrayList().size()) {
                        tempList.add(universeContent.getChannels().getChannelArrayList().get(i));
                    }
                }
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Adds the channel at currentPosition, then up to four on each side, alternating. E.g.
         * position 10 of 30 gives 10, 9, 11, 8, 12, 7, 13, 6, 14, while position 0 gives 0 to 4.
         * Expects a valid index.
         */
        private void prepareNextFetchList(int currentPosition) {
            tempList.add(universeContent.getChannels().getChannelArrayList().get(currentPosition));

            for (int i = 1; i < 5; i++) {

                if (currentPosition - i >= 0) {
                    tempList.add(universeContent.getChannels().getChannelArrayList().get(currentPosition - i));
                }

                if (currentPosition + i < universeContent.getChannels().getChannelArrayList().size()) {
                    tempList.add(universeContent.getChannels().getChannelArrayList().get(currentPosition + i));
                }
            }


            fetchChannelsRangePrograms();
        }

        private void fetchChannelsRangePrograms() {
            Channels channels = new Channels();
            channels.setTotalRecords(tempList.size());
            channels.setChannelArrayList(tempList);
            channels.setVersion(1L);

            Programs programs = new Programs();
            for (Channel channel : tempList) {
                programs.getProgramArrayList().add(channel.getCurrentProgram() != null ? channel.getCurrentProgram() : new Program());
            }
            programs.setTotal_records(programs.getProgramArrayList().size());
            programs.setVersion(1);


            // Requests programs for the batch between selectedDay's start and end times.
            AppController.getMetaDataManager().serviceActionGetEPGChannelProgramsForChannelAndMetaData(
                    programsMetadata, channels,
                    selectedDay.getStartTime(),
                    selectedDay.getEndTime());

            // Empties the shared buffer so the next batch starts from nothing.
            tempList.clear();
        }

    }

}
