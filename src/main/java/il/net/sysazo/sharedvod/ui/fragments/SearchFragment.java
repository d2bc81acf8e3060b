/*
 * Full-screen search dialog: typing is debounced into SearchManager queries, results fill a grid,
 * and recent picks are kept in a local history that is shown when the query is at most one
 * character long. The text watcher, the SearchManager listener and the clear button all steer the
 * same views through displayListData, showNoResultsMessage and showSearchHistory, which switch
 * between grid, history header and a no-results panel. Picking a result saves it to history,
 * switches universe if needed and asks the metadata manager to open the item. setUpManager in
 * onCreate builds the managers that showSearchHistory already needs in onCreateView, and
 * findViewsById must run before setUpUiElements.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_search_history_manager.DBSearchHistoryManager;
import il.net.sysazo.sharedvod.networking.managers.SearchManager;
import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.SearchResultsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;

public class SearchFragment extends DialogFragment implements SearchResultsAdapter.SearchResultsAdapterListener {


    private EditText editText;

    /**
     * Latest results for the current query; each accepted response replaces the list rather than
     * merging into it.
     */
    private ArrayList<SearchItem> searchItems;
    /**
     * In-memory copy of the stored history, reloaded from the database whenever it is shown or
     * updated.
     */
    private ArrayList<SearchItem> historySearchItems;

    private ImageView closeButton;
    private SearchManager searchManager;
    private DBSearchHistoryManager dbSearchHistoryManager;
    private RecyclerView recyclerView;
    private SearchFragmentTextWatcher fragmentTextWatcher;
    private SearchResultsAdapter searchResultsAdapter;
    private Activity activity;
    private FrameLayout noResultsContainer;
    private TextView noResultsTextView;
    private TextView searchHistoryTextView;
    private LinearLayout historyHeaderLayout;
    private TextView clearHistoryButton;
    private SearchFragmentDismissListener searchFragmentDismissListener;

    public SearchFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,R.style.DialogStyle);
        // Creates the lists, managers and result listener up front; onResume rebuilds them if
        // searchManager is null.
        setUpManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        // Edits the window's attributes object so the dialog uses the custom enter and exit
        // animations.
        wlp.windowAnimations = R.style.DialogAnimations;

        if (AppController.isRelease()) {
            // In release builds FLAG_SECURE keeps the dialog out of screenshots and non-secure
            // displays.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        View view = inflater.inflate(R.layout.search_fragment_layout, container, false);

        findViewsById(view);

        setUpUiElements();
        // With history stored, this shows it under its header. With none and the field empty,
        // showNoResultsMessage(false) leaves the grid visible and the no-results panel hidden.
        showSearchHistory(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        searchItems = null;
        searchManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchManager == null) {
            setUpManager();
        }
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open each time the dialog resumes.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When the field held text, clearing it runs the text watcher like any other edit.
        clearEditTextField();
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is notified only through this method; a dismissal that reaches onDismiss
        // without calling dismiss() does not notify it.
        if (searchFragmentDismissListener != null) {
            searchFragmentDismissListener.onSearchFragmentDismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.closeKeyboard(editText);
    }

    private void setUpUiElements() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeKeyboard(editText);
                dismiss();
            }
        });

        // Hint and header texts come from the translation table by key.
        editText.setHint(ContentHelperUtils.getTranslationByKey("Search_hint"));

        searchHistoryTextView.setText(ContentHelperUtils.getTranslationByKey("Search_history"));
        clearHistoryButton.setText(ContentHelperUtils.getTranslationByKey("Search_clear_history_btn"));

        editText.setSingleLine();
        // Single-line with a Done action, so Enter finishes input instead of adding a line.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        setSearchEditTextFilter();
        setTextWatcherTarget(editText);
        setTargetRecyclerView(recyclerView, getActivity());

        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored history, then empties the in-memory copy. displayListData
                // then gets an empty list and falls through to showNoResultsMessage(true).
                dbSearchHistoryManager.deleteSearchHistory();

                if (historySearchItems !=null) {
                    historySearchItems.clear();
                }

                toggleSearchHistoryHeader(false);
                displayListData(historySearchItems);
            }
        });

        editText.requestFocus();

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when the results are touched, using the activity stored by
                // setTargetRecyclerView. Returning false lets the list still scroll and handle
                // clicks.
                InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });
    }

    private void findViewsById(View view) {
        noResultsContainer = (FrameLayout) view.findViewById(R.id.search_fragment_no_results_container);
        noResultsTextView = (TextView) view.findViewById(R.id.search_fragment_no_results_text_view);
        searchHistoryTextView = (TextView) view.findViewById(R.id.search_fragment_search_history_tv);
        closeButton = (ImageView) view.findViewById(R.id.search_fragment_close_button);
        recyclerView = (RecyclerView) view.findViewById(R.id.search_results_recycler_view);
        editText = (EditText) view.findViewById(R.id.search_edit_text);
        historyHeaderLayout = (LinearLayout) view.findViewById(R.id.search_fragment_history_header);
        clearHistoryButton = (TextView) view.findViewById(R.id.search_fragment_clear_history_btn);
    }

    private void setSearchEditTextFilter() {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An insertion is dropped only when its whole text occurs as a run inside the
                // listed symbol string, so one typed '#' is removed while a pasted 'a#' is kept.
                // Returning null accepts the insertion unchanged.
                if (source != null && "~#^|$%&*!@%{}<>()*^&".contains(("" + source))) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    private void setUpManager() {
        searchItems = new ArrayList<>();
        historySearchItems = new ArrayList<>();
        searchManager= new SearchManager();
        dbSearchHistoryManager = new DBSearchHistoryManager();
        searchManager.setSearchManagerListener(new SearchManager.SearchManagerListener() {
            @Override
            public void onSearchResult(SearchResponse searchResponse, String query) {

                // Any response hides the history header first.
                toggleSearchHistoryHeader(false);
                // Results count only while the field holds at least two characters and still
                // equals the query that produced them. A late answer for 'ab' that arrives after
                // the user has typed 'abc' is dropped.
                if (!editText.getText().toString().isEmpty() && editText.getText().toString().length() > 1) {

                    if (editText.getText().toString().equals(query)) {
                        searchItems = searchResponse.getSearchResults();
                        displayListData(searchItems);
                    }

                } else {
                    // With one character or none left, the response is ignored and history, or the
                    // no-results state, is shown instead.
                    showSearchHistory(true);
                }
            }
        });
    }

    private void displayListData(ArrayList<SearchItem> data) {
        // A new adapter is built on every call, so the grid shows exactly the list passed in.
        if (data != null && data.size()>0) {

            recyclerView.setVisibility(View.VISIBLE);
            noResultsContainer.setVisibility(View.GONE);
            searchResultsAdapter = new SearchResultsAdapter(activity, recyclerView,data, this);
            recyclerView.setAdapter(searchResultsAdapter);
            searchResultsAdapter.notifyDataSetChanged();

        } else {
            showNoResultsMessage(true);
        }
    }

    private void showNoResultsMessage(boolean show) {

        // A single character never produces results, so the panel is shown with blank text instead
        // of the no-results message.
        if (editText.getText().toString().length() == 1) {

            recyclerView.setVisibility(View.GONE);
            noResultsContainer.setVisibility(View.VISIBLE);

            noResultsTextView.setText("");

        } else if (show) {
            recyclerView.setVisibility(View.GONE);
            noResultsContainer.setVisibility(View.VISIBLE);

            String noResultText = ContentHelperUtils.getTranslationByKey("Search_no_results");
            noResultsTextView.setText(noResultText);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noResultsContainer.setVisibility(View.GONE);
        }
    }

    private void showSearchHistory(boolean showNoresults) {

        // Runs only while the header is hidden, so repeated calls while history is already on
        // screen do not reload it from the database.
        if (historyHeaderLayout.getVisibility() == View.GONE) {

            if (dbSearchHistoryManager.searchHistoryExist()) {

                toggleSearchHistoryHeader(true);
                historySearchItems = dbSearchHistoryManager.getSearchHistory();
                displayListData(historySearchItems);

            } else {
                // With no stored history, the flag decides between the no-results message and the
                // plain grid.
                showNoResultsMessage(showNoresults);
            }
        }
    }

    private void toggleSearchHistoryHeader(boolean visible) {

        if (visible) {
            historyHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            historyHeaderLayout.setVisibility(View.GONE);
        }
    }

    public void setTextWatcherTarget(EditText editText) {
        this.editText = editText;
        // Reassigns the field and attaches a new watcher to the given field.
        fragmentTextWatcher = new SearchFragmentTextWatcher();
        editText.addTextChangedListener(fragmentTextWatcher);

    }

    public void setTargetRecyclerView(RecyclerView recyclerView, Activity activity) {
        // The activity stored here is used later by the result adapters and the touch listener.
        this.activity = activity;
        this.recyclerView = recyclerView;
        recyclerView.setHasFixedSize(true);
        SupportRTLGridLayoutManager layoutManager;
        // Tablets get five columns, phones two.
        if (Utils.isTablet(activity)) {
            layoutManager = new SupportRTLGridLayoutManager(activity, 5);
        } else {
            layoutManager = new SupportRTLGridLayoutManager(activity, 2);
        }
        recyclerView.setLayoutManager(layoutManager);
    }


    /**
     * Debounces typing so a search runs only after 300 ms with no further change.
     */
    public class SearchFragmentTextWatcher implements TextWatcher {

        /**
         * True while no debounce timer is pending; handleDeleteAction clears it, and the posted
         * runnable sets it again just before searching.
         */
        private boolean executeCall = true;
        private Handler handler;
        private Runnable runnable;
        private boolean isFirstTimeOnTextChanged = true;
        private boolean isFirstTimeAfterTextChanged = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (isFirstTimeOnTextChanged) {

                //if the TextWatcher is waiting for another call to happen, wait.
                handleDeleteAction();

                // History comes back only when the resulting text is short.
                if (s.length() <= 1) {
                    showSearchHistory(true);
                }

            } else {

                isFirstTimeOnTextChanged = true;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (isFirstTimeAfterTextChanged) {

                // Empty or one-character text shows history rather than searching.
                if (s.toString().isEmpty() || s.toString().length() <=1) {

                    showSearchHistory(true);

                } else if (executeCall) {
                    // onTextChanged runs just before this for the same edit and clears
                    // executeCall, so searches normally come from the debounce runnable rather
                    // than from here.
                    searchManager.searchItem(s.toString());
                }
            } else {
                isFirstTimeAfterTextChanged = true;
            }


        }

        private void handleDeleteAction() {
            // Each keystroke restarts the timer: pending runnables are removed and a new 300 ms
            // one is posted, so typing 'abc' quickly yields one search, for 'abc'.
            executeCall = false;

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // Created on the thread that delivers text events, so the runnable later runs on that
            // same thread.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    executeCall = true;
                    try {
                        // Reads the text when the runnable runs, not at the keystroke. It also
                        // searches for texts of one character or none, and such responses end in
                        // onSearchResult's history branch. Any exception here is swallowed.
                        searchManager.searchItem(editText.getText().toString());
                    } catch (Exception e) {

                    }
                }
            };
            handler.postDelayed(runnable, 300);
        }
    }

    private boolean listContainsItem(SearchItem item) {
        //Checking if recent item exist in the recents list
        for (SearchItem searchItem : historySearchItems) {
            // Matching is by id only.
            if (searchItem.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    private void handleSearchHistory(SearchItem item) {
        // Starts from the stored history rather than the in-memory list, then puts the new pick
        // first.
        historySearchItems = dbSearchHistoryManager.getSearchHistory();
        //Add one more item to the array list
        historySearchItems.add(0, item);

        //Remove the items beyond the first 5 if the array is bigger than 5 items
            if (historySearchItems.size() > 5 ) {

                // Five stored entries plus the new one make six, and the entry at index 5, the
                // oldest, is removed, leaving five.
                for (int index = 0; index < new ArrayList<>(historySearchItems).size(); index++) {
                    if (index >= 5) {
                        historySearchItems.remove(index);
                    }
                }
            }

        SearchResponse response = new SearchResponse();
        response.setSearchResults(historySearchItems);

        // The whole capped list is written back as one JSON object built by SearchResponse.
        dbSearchHistoryManager.insertSearchHistory(response.createJSONObject());
    }

    @Override
    public void onShortClick(SearchItem item) {

        Utils.closeKeyboard(editText);
        clearEditTextField();
        // Switches universe first, then resets that universe's fragment stack to its root before
        // deciding what to open.
        setCurrentUniverseWithUniverseId(item.getUniverseID());
        AppController.getUniversalsStackManager().clearUniverseStackToRoot(item.getUniverseID());

        // Only items whose id is not already in history are saved, so a repeated pick leaves the
        // history order unchanged.
        if (historySearchItems != null && !listContainsItem(item)) {
            handleSearchHistory(item);
        }

        if (item != null) {

            // Editorial items and node items go through separate metadata requests, each given the
            // item id, parent id and universe id.
            if (!AppController.getUniversalsStackManager().isCurrentFragment(AppController.getUniversalsStackManager().getUNIVERSE_ID(), AppController.getUniversalsStackManager().getCurrentFragmentTag(), item.getId())) {
                if (item.isEditorial()) {
                    AppController.getMetaDataManager().serviceActionGetEditorialsForSearchResult(item.getId(), item.getParentID(), item.getUniverseID());
                } else {
                    AppController.getMetaDataManager().serviceActionGetNodesForSearchResult(item.getId(), item.getParentID(), item.getUniverseID());
                }

            } else {
                //search item is already the current fragment, just close the search
                dismiss();
            }
        }

    }

    private void setCurrentUniverseWithUniverseId(String universeId) {
        // Any exception is swallowed, so the click goes on in the current universe.
        try {
            //load universe only if it's different then current universe
            if (!AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(universeId)) {
                MainActivity.getInstance().loadUniverseWithUniverseId(universeId);
            }
        } catch (Exception e) {

        }
    }

    private void clearEditTextField() {
        editText.getText().clear();
    }

    @Override
    public void onLongClick(SearchItem item) {
        // A long press only clears the query; it neither saves history nor opens the item.
        clearEditTextField();
    }

    public interface SearchFragmentDismissListener {
        void onSearchFragmentDismiss();
    }

    public void setSearchFragmentDismissListener(SearchFragmentDismissListener searchFragmentDismissListener) {
        this.searchFragmentDismissListener = searchFragmentDismissListener;
    }
}
