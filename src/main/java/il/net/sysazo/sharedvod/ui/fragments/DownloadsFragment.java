/*
 * Shows the user's downloads as a vertical list on phones or a four-column grid on tablets, either
 * at the top level or inside one folder when a parent id has been stored through setDownloads.
 * Each onResume re-reads the downloads from the download manager, builds a new adapter and
 * switches between the list and the empty-state messages. Outside callers can later call
 * refreshViews to update the current adapter or reloadDownloadsData to rebuild it. Item clicks
 * come back to this fragment, which asks the main activity to open a folder or starts offline
 * playback through the playing manager. The delete icon turns on the adapter's delete mode, the
 * delete label hands the marked items to the download manager, and pausing clears the selection
 * and leaves delete mode.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.DownloadsManagerAdapter;
import il.net.sysazo.sharedvod.ui.adapters.DownloadsManagerTabletsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The isTablet flag, set only in onCreate, decides which of the two adapter fields is built and
 * used; every method that touches an adapter branches on it, so only the field matching the device
 * type is filled.
 */
public class DownloadsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "downloads_fragment";

    private CoordinatorLayout rootContainer;
    private LinearLayout errorsContainer;
    private TextView errorMsg1Tv;
    private TextView errorMsg2Tv;
    private TextView errorMsg3Tv;
    private RecyclerView recyclerView;
    private DownloadsManagerAdapter downloadsManagerAdapter;
    private DownloadsManagerTabletsAdapter downloadsManagerTabletsAdapter;
    private ImageButton ibDelete;
    private ImageButton ibSettings;
    private TextView tvNoAssets;
    private TextView tvPageTitle;

    /**
     * The list the adapter currently shows. It is replaced on resume, refresh and reload, and when
     * a folder is open it is also handed to playback as the list of the folder's items.
     */
    private ArrayList<SharedVodDownload> downloads;
    /**
     * Id of the folder being shown, or null for the top level. It is set only through setDownloads
     * and decides whether children are extracted and whether the title uses the first item's
     * parent name.
     */
    private String parentId;

    private TextView deleteTextView;

    /**
     * Read from the arguments in onCreateView, but every onResume overwrites it with the network
     * check, so the argument value lasts only until the fragment resumes.
     */
    private String fragmentState;

    /**
     * Kept so that showing a new snackbar first dismisses the old one, and so that dismissSnackBar
     * can close it.
     */
    private Snackbar snackbar;

    private boolean isTablet = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * comes from setDownloads and the arguments instead.
     */
    public DownloadsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed here, before onCreateView and onResume, so every later adapter branch sees the
        // final value.
        isTablet = Utils.isTablet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.downloads_fragment, container, false);

        // Views must be bound before initUiElements, which sets texts and listeners on them.
        findViewsById(v);
        // The title depends on parentId and downloads, so setDownloads must run before the view is
        // created. For example, a folder whose first child reports parent name X gets the title X;
        // otherwise the translated top-level title is used.
        initUiElements();

        Bundle extras = getArguments();
        if(extras != null){
            // The state argument is optional; when it is absent, fragmentState keeps its previous
            // value.
            String tempState = extras.getString("downloads_manager_fragment_state");
            if(tempState != null){
                this.fragmentState = extras.getString("downloads_manager_fragment_state");
            }
        }

        // Adds the keep-screen-on flag only while a download is running; this fragment clears it
        // only when disableScreenAlive is called from outside.
        shouldKeepScreenOn();

        return v;
    }

    //Sets the state by the internet connection status and shows a snackbar when offline.
    private void shouldShowSnackBar(){

        fragmentState = AppController.isOfflineMode() ? "downloads_manager_fragment_state_no_network" : "downloads_manager_fragment_state_network_available";

        if(fragmentState.equals("downloads_manager_fragment_state_no_network")){
            showSnackBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume rather than once in onCreateView, so downloads
        // that finished or were deleted while the screen was hidden are shown.
        setUpAdapter();

        shouldShowSnackBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The selection is reset before delete mode is switched off, so the screen shows nothing
        // marked when it returns.
        rebaseSelectedItemsForDeletion();
        changeDeleteMode(false);
    }

    private void rebaseSelectedItemsForDeletion()
    {
        // The null checks cover a pause that happens before any adapter has been built.
        if(isTablet) {
            if (downloadsManagerTabletsAdapter != null) {
                downloadsManagerTabletsAdapter.rebaseDeleteSelection();
            }
        }
        else{
            if(downloadsManagerAdapter != null) {
                downloadsManagerAdapter.rebaseDeleteSelection();
            }
        }
    }

    private void initUiElements()
    {
        // The folder title is taken from the first item only when a folder is open and the list
        // stored by setDownloads is not empty.
        if(parentId != null && downloads != null && !downloads.isEmpty())
        {
            tvPageTitle.setText(downloads.get(0).getParentName());
        }
        else {
            tvPageTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_TopTitle"));
        }

        ibSettings.setOnClickListener(this);
        ibDelete.setOnClickListener(this);

        deleteTextView.setOnClickListener(this);

        tvNoAssets.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_TopTitle"));

        errorMsg1Tv.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_SufficientStorageTitle"));

        errorMsg2Tv.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadPrefixTitle"));

        errorMsg3Tv.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadSuffixTitle"));
    }

    /**
     * Replaces whatever setDownloads stored with a fresh list from the download manager, installs
     * a new layout manager and adapter, then updates the empty-state views.
     */
    private void setUpAdapter()
    {
        //If parentId exists, the children will be taken from there.
        if(parentId != null)
        {
            // Children are taken from the full downloads list fetched from the download manager.
            downloads = AppController.getDownload2GoManager().getDownloadChildren(AppController.getDownload2GoManager().getSharedVodDownloads(), parentId);
        }
        else
        {
            downloads = AppController.getDownload2GoManager().getSharedVodDownloads();
        }
        if(isTablet) {
            // Tablets get a four-column grid from the RTL-aware grid manager; phones get a single
            // vertical linear list.
            SupportRTLGridLayoutManager layoutManager = new SupportRTLGridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);
            downloadsManagerTabletsAdapter = new DownloadsManagerTabletsAdapter(getActivity(), recyclerView,
                    downloads,
                    new DownloadsManagerTabletsAdapter.OnDownloadClick() {

                        @Override
                        public void onDownloadFolderClick(SharedVodDownload downloadedFolder)
                        {
                            handleOnDownloadFolderClick(downloadedFolder);
                        }

                        @Override
                        public void onDownloadPlayClick(SharedVodDownload download)
                        {
                            // The callback reads the downloads field at click time, so it passes
                            // the newest list; the third argument tells playback whether the click
                            // came from inside a folder.
                            handleOnDownloadPlayClick(download, downloads, parentId != null);
                        }
                    }
            );
            recyclerView.setAdapter(downloadsManagerTabletsAdapter);
        }
        else{
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            downloadsManagerAdapter = new DownloadsManagerAdapter(getActivity(),
                    recyclerView,
                    downloads,
                    new DownloadsManagerAdapter.OnDownloadClick() {

                        @Override
                        public void onDownloadFolderClick(SharedVodDownload downloadedFolder)
                        {
                            handleOnDownloadFolderClick(downloadedFolder);
                        }

                        @Override
                        public void onDownloadPlayClick(SharedVodDownload download)
                        {
                            handleOnDownloadPlayClick(download, downloads, parentId != null);
                        }
                    }
            );
            recyclerView.setAdapter(downloadsManagerAdapter);
        }

        replaceToRelevantView();
    }

    private void replaceToRelevantView()
    {
        // Returns early when the views are not bound yet, since refreshViews and
        // reloadDownloadsData can be called from outside.
        if(recyclerView == null || ibDelete == null || errorsContainer == null)
            return;

        // A null list falls into the else branch and shows the recycler; only a non-null empty
        // list shows the messages.
        if(downloads != null && downloads.isEmpty())
        {
            toggleRecyclerAndDeleteButtonVisible(false);
            toggleTextViewNoAssetsVisible(true);
        }
        else
        {
            toggleRecyclerAndDeleteButtonVisible(true);
            toggleTextViewNoAssetsVisible(false);
        }
    }

    //This method is called for every click on a folder.
//    The main activity handles it by its own and shows a new fragment.
    private void handleOnDownloadFolderClick(SharedVodDownload downloadedFolder)
    {
        // Nothing happens when the main activity instance is gone.
        if(MainActivity.getInstance() != null) {
            MainActivity.getInstance().showDownload2GoChildrenFolder(downloadedFolder);
        }
    }

    //This method is called for every click on a clip.
//    It invokes the PlayingManager's method which starts the offline playing flow.
    private void handleOnDownloadPlayClick(SharedVodDownload download, ArrayList<SharedVodDownload> allDownloads, boolean isFromFolder)
    {
        if(MainActivity.getInstance() != null)
        {
            // The side menu and bottom bar are hidden only when the activity exists, while the
            // toolbar is hidden through the static call either way.
            MainActivity.getInstance().hideSideMenu();
            MainActivity.toggleBottomNavigationBarVisibility(false);
        }
        MainActivity.toggleToolBarVisibility(false);

        // The download's URL becomes the current session URL before playback starts.
        AppController.getPakCoreManager().setCurrentSessionUrl(download.getUrl());

        MainActivity.getInstance().showDataNotAvailableMessage(false);

        Editorial editorial = new Editorial();
        // Only the id is copied into the Editorial, which is passed when looking up the video
        // fragment for the downloads universe.
        editorial.setId(download.getId());

        // Stores the current universe id in the download manager before playback switches screens.
        AppController.getDownload2GoManager().setMainActivityLastUniverseId(AppController.getUniversalsStackManager().getUNIVERSE_ID());

        //We start the flow of the player by simulating vod.
        AppController.getPlayingManager().startPlayingFlowVodOffline(getActivity(),
                (VodVideoFragment)AppController.getUniversalsStackManager().getUniverseFragmentByTag(String.valueOf(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID), "video", editorial, false),
                getActivity().getSupportFragmentManager(),
                download, isFromFolder ? allDownloads : null);
    }

    private void showDownload2GoSettingsFragment()
    {
        if(MainActivity.getInstance() != null) {
            MainActivity.getInstance().showDownload2SettingsFragment();
        }
    }

    private void findViewsById(View v)
    {
        rootContainer = (CoordinatorLayout) v.findViewById(R.id.downloads_fragment_root_container);
        errorsContainer = (LinearLayout) v.findViewById(R.id.downloads_fragment_errors_container);

        errorMsg1Tv = (TextView) v.findViewById(R.id.downloads_fragment_message_one);
        errorMsg2Tv = (TextView) v.findViewById(R.id.downloads_fragment_message_two);
        errorMsg3Tv = (TextView) v.findViewById(R.id.downloads_fragment_message_tree);

        recyclerView = (RecyclerView) v.findViewById(R.id.downloads_fragment_recycler_view_downloads_manager);
        ibDelete = (ImageButton) v.findViewById(R.id.downloads_fragment_image_button_delete);
        ibSettings = (ImageButton) v.findViewById(R.id.downloads_fragment_image_button_settings);
        tvNoAssets = (TextView) v.findViewById(R.id.downloads_fragment_text_view_no_assets);
        tvPageTitle = (TextView) v.findViewById(R.id.downloads_fragment_text_view_page_title);

        deleteTextView = (TextView) v.findViewById(R.id.downloads_fragment_delete_text_view);
        // The delete label text is set here, while binding, rather than in initUiElements.
        deleteTextView.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_DeleteActionTitle"));
    }

    /**
     * The delete icon is shown and hidden together with the list, so an empty screen offers no
     * delete action.
     */
    private void toggleRecyclerAndDeleteButtonVisible(boolean isVisible)
    {
        if(isVisible){
            recyclerView.setVisibility(View.VISIBLE);
            ibDelete.setVisibility(View.VISIBLE);
        }
        else{
            recyclerView.setVisibility(View.GONE);
            ibDelete.setVisibility(View.GONE);
        }
    }

    private void toggleTextViewNoAssetsVisible(boolean isVisible)
    {
        if(isVisible){
            // Only the errors container changes visibility; the no-assets text view itself is not
            // touched here.
            errorsContainer.setVisibility(View.VISIBLE);
        }
        else{
            errorsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a new list into the existing adapter instead of replacing it, then updates the
     * empty-state views. The two branches leave an emptied folder in different ways: the tablet
     * branch checks the filtered children after setting them, and the phone branch checks the
     * parent's child count in the full list before filtering.
     */
    public void refreshViews(){

        if(isTablet) {
            if (recyclerView != null && downloadsManagerTabletsAdapter != null) {

                downloads = AppController.getDownload2GoManager().getSharedVodDownloads();

                if (parentId != null) {
                    downloads = AppController.getDownload2GoManager().getDownloadChildren(downloads, parentId);

                }
                downloadsManagerTabletsAdapter.setDownloads(downloads);
                //In case the user is inside a folder that became empty, move him back to root such as if he pressed the back button.
                if (getParentId() != null && !getParentId().isEmpty() && downloads.isEmpty()) {
                    tvPageTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_TopTitle"));
                    MainActivity.getInstance().onBackPressed();
                }
                downloadsManagerTabletsAdapter.notifyDataSetChanged();
            }
        }
        else {

            if (recyclerView != null && downloadsManagerAdapter != null) {
                downloads = AppController.getDownload2GoManager().getSharedVodDownloads();

                if (parentId != null) {
                    //If the opened folder holds only one download item, go back to the root folder and update the title.
                    if (isItTheLastAssetInsideFolder()) {
                        tvPageTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_TopTitle"));
                        MainActivity.getInstance().onBackPressed();
                    }
                    // Filtering comes after the check because isItTheLastAssetInsideFolder
                    // searches the full list for the parent entry, not its children.
                    downloads = AppController.getDownload2GoManager().getDownloadChildren(downloads, parentId);
                }
                downloadsManagerAdapter.setDownloads(downloads);
                downloadsManagerAdapter.notifyDataSetChanged();
            }
        }

        // Runs even when no adapter exists yet and switches the views according to the current
        // downloads field.
        replaceToRelevantView();
    }

//    This method checks if the parent folder holds no more than one item.
    private boolean isItTheLastAssetInsideFolder()
    {
        // Example: a matching parent with two children returns false. With one or zero children,
        // or with no entry whose id equals parentId, the loop ends and returns true. The matching
        // entry's children list must not be null.
        for(SharedVodDownload download : downloads){
            if(download.getId().equals(parentId)) {
                if(download.getChildren().size() > 1){
                    return false;
                }
            }
        }
        return true;
    }

    //Reloads the downloads list (the folder's children, sorted by id, when a folder is opened) and rebuilds the adapter.
    public void reloadDownloadsData(ArrayList<SharedVodDownload> downloads)
    {
        // The passed list is used only as the source from which a folder's children are extracted;
        // at the top level it is replaced by the manager's own list.
        this.downloads = downloads;

        if(parentId != null) {
            this.downloads = AppController.getDownload2GoManager().getDownloadChildren(this.downloads, parentId);
            // Only folder children are sorted, in place, by the ids' compareTo order; the
            // top-level list keeps the manager's order.
            this.downloads = getSortedListById(this.downloads);
        }
        else
        {
            this.downloads = AppController.getDownload2GoManager().getSharedVodDownloads();
        }

        // Builds the same adapter setup as setUpAdapter, but the callbacks below must name
        // DownloadsFragment.this.downloads explicitly.
        if(isTablet) {
            SupportRTLGridLayoutManager layoutManager = new SupportRTLGridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);

            downloadsManagerTabletsAdapter = new DownloadsManagerTabletsAdapter(getActivity(),
                    recyclerView,
                    this.downloads,
                    new DownloadsManagerTabletsAdapter.OnDownloadClick() {

                        @Override
                        public void onDownloadFolderClick(SharedVodDownload downloadedFolder) {
                            handleOnDownloadFolderClick(downloadedFolder);
                        }

                        @Override
                        public void onDownloadPlayClick(SharedVodDownload download) {
                            // Without the qualified name, the method parameter named downloads
                            // would be captured instead of the field that holds the filtered and
                            // sorted list.
                            handleOnDownloadPlayClick(download, DownloadsFragment.this.downloads, parentId != null);
                        }
                    }
            );
            recyclerView.setAdapter(downloadsManagerTabletsAdapter);
        }
        else
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            downloadsManagerAdapter = new DownloadsManagerAdapter(getActivity(),
                    recyclerView,
                    this.downloads,
                    new DownloadsManagerAdapter.OnDownloadClick() {

                        @Override
                        public void onDownloadFolderClick(SharedVodDownload downloadedFolder) {
                            handleOnDownloadFolderClick(downloadedFolder);
                        }

                        @Override
                        public void onDownloadPlayClick(SharedVodDownload download) {
                            handleOnDownloadPlayClick(download, DownloadsFragment.this.downloads, parentId != null);
                        }
                    }
            );

            recyclerView.setAdapter(downloadsManagerAdapter);
        }

        replaceToRelevantView();
    }

    /**
     * Must be called before the view is created for the folder title to appear; the list stored
     * here is replaced by the next onResume.
     */
    public void setDownloads(ArrayList<SharedVodDownload> downloads, String parentId)
    {
        this.downloads = downloads;
        this.parentId = parentId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Order matters here: leave delete mode, pass the marked items to the download
            // manager, then ask the main activity to redraw.
            case R.id.downloads_fragment_delete_text_view:
                changeDeleteMode(false);
                handleItemsDeletion();
                if(MainActivity.getInstance() != null)
                {
                    MainActivity.getInstance().invalidateView();
                }
                break;
            case R.id.downloads_fragment_image_button_delete:
                changeDeleteMode(true);
                break;
            case R.id.downloads_fragment_image_button_settings:
                showDownload2GoSettingsFragment();
                break;
        }
    }

    /**
     * Calls the adapter without a null check, so the adapter for this device type must already be
     * built; onPause calls this every time.
     */
    private void changeDeleteMode(boolean isInDeleteMode)
    {
        if(isTablet) {
            downloadsManagerTabletsAdapter.setDeleteMode(isInDeleteMode);
            downloadsManagerTabletsAdapter.notifyDataSetChanged();
        }
        else {
            downloadsManagerAdapter.setDeleteMode(isInDeleteMode);
            downloadsManagerAdapter.notifyDataSetChanged();
        }
        toggleDeleteTextViewVisibility(isInDeleteMode);
    }

    private void handleItemsDeletion()
    {
        // The marked items come from the adapter that matches the device type; the download
        // manager decides what to do with them, including an empty selection.
        ArrayList<SharedVodDownload> selectedItems = isTablet ? downloadsManagerTabletsAdapter.getDownloadsMarkedForDeletion()
                : downloadsManagerAdapter.getDownloadsMarkedForDeletion();
        AppController.getDownload2GoManager().handleItemsDeletion(selectedItems, getActivity());
    }

    private void toggleDeleteTextViewVisibility(boolean isInDeleteMode)
    {
        // In delete mode the delete label takes the place of the delete icon; INVISIBLE keeps each
        // view's space in the layout, so nothing shifts when they swap.
        if(isInDeleteMode)
        {
            deleteTextView.setVisibility(View.VISIBLE);
            ibDelete.setVisibility(View.INVISIBLE);
        }
        else
        {
            deleteTextView.setVisibility(View.INVISIBLE);
            ibDelete.setVisibility(View.VISIBLE);
        }
    }

    public String getParentId()
    {
        return this.parentId;
    }

//    This method sorts a downloads list by their ids.
    public ArrayList<SharedVodDownload> getSortedListById(ArrayList<SharedVodDownload> downloads){

        // Sorts the given list in place and returns the same list, so the caller's list is
        // reordered as well.
        Collections.sort(downloads, new Comparator<SharedVodDownload>() {
            @Override
            public int compare(SharedVodDownload lhs, SharedVodDownload rhs) {
                return lhs.getId().compareTo(rhs.getId());
            }
        });

        return downloads;
    }

    public void showSnackBar(){
        // A snackbar that is showing is dismissed first, so repeated resumes while offline do not
        // stack bars.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }

        // Indefinite length keeps the bar until dismissSnackBar runs or a new one replaces it. The
        // built-in text is empty and hidden so that only the custom layout shows.
        snackbar = Snackbar.make(rootContainer, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setVisibility(View.INVISIBLE);

        // The custom layout is inflated without a parent and then added at index 0 of the
        // snackbar's own layout.
        View snackView = getLayoutInflater().inflate(R.layout.d2go_snackbar_layout, null);

        TextView actionTv = (TextView)snackView.findViewById(R.id.d2go_snackbar_action_tv);
        actionTv.setText(R.string.downloads_manager_snackbar_text_action);
        actionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks in the app controller that the user is in settings, then opens the system
                // settings screen through the android.settings.SETTINGS action.
                AppController.setInSettings(true);
                Intent i = new Intent("android.settings.SETTINGS");
                startActivity(i);
            }
        });

        TextView messageTv = (TextView)snackView.findViewById(R.id.d2go_snackbar_message_tv);
        messageTv.setText(R.string.downloads_manager_snackbar_text);

        // Removing the snackbar layout's padding lets the custom view fill the whole bar.
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);

        snackbar.show();
    }

    public void dismissSnackBar(){
        // Any exception from dismissing is printed and swallowed, so the caller carries on.
        try {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

//    The next two functions, keepScreenAlive and disableScreenAlive, set and clear the keep screen on flag of the window.
    public void keepScreenAlive(){
        // Needs an attached activity, because getActivity() is used without a check.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disableScreenAlive(){
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

//    check if download is in progress and then keep the screen alive.
    private void shouldKeepScreenOn(){
        if(AppController.getDownload2GoManager().isDownloadInProgress() ){
            keepScreenAlive();
        }
    }
}
