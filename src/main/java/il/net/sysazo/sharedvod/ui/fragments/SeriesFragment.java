/*
 * Shows one series: its title, synopsis, header image and favourite toggle, plus a tabbed
 * ViewPager with one episode page per season, or a single page when the node has only its own
 * episodes. setData stores the node and starts loading it. onDataLoad copies the loaded seasons
 * and episodes into that same node, reverses the seasons for right-to-left layouts and rebuilds
 * the screen with initFragmentContent. Each rebuild creates a new pager adapter and registers the
 * visible page's list adapter as the download manager's series list listener, and each page change
 * does the same. onPause and invalidateViews record the current page so the next rebuild returns
 * to it, and episode clicks travel from the pages through onSeriesClick to the host activity.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeriesFragment extends BaseFragment implements SeriesSeasonPageFragment.SeriesSeasonPageFragmentListener {

    public static final String SERIES_ITEM_KEY = "series_item_key";
    /**
     * SeriesSeasonPageFragment reads its season node as a Parcelable from its arguments under this
     * key.
     */
    public static final String SEASON_KEY = "episodes_list_key";
    private ImageButton favoriteButton;
    private ImageView seriesImage;
    private TextView seriesName;
    private TextView seriesSynopsis;
    private Node series;
    private SeriesItemListener listener;
    private TabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private SeriesSeasonPageFragment seriesSeasonPageFragment;
    private View view;
    private FrameLayout frameLayoutContainer;
    private TextView ratingTextView;
    private PagerAdapter adapter;
    /**
     * pagerPosition is applied only when restorePagerLastPosition is true. onPause and
     * invalidateViews set that flag, and nothing shown here clears it, so once it is set every
     * later rebuild reuses the saved page.
     */
    private int pagerPosition;
    private boolean restorePagerLastPosition = false;
    private boolean firstTimeSeriesListSetListener = true;

    public SeriesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SeriesItemListener, or this cast throws ClassCastException
        // during attach.
        listener = (SeriesItemListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.serie_fragment, container, false);
        seriesImage = (ImageView) view.findViewById(R.id.series_image);
        seriesName = (TextView) view.findViewById(R.id.series_name);
        seriesSynopsis = (TextView) view.findViewById(R.id.series_synopsis);
        favoriteButton = view.findViewById(R.id.series_favorite_button);
        mSlidingTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        ratingTextView = (TextView) view.findViewById(R.id.series_rating);
        frameLayoutContainer = view.findViewById(R.id.frame_layout_container);

        if (Utils.isTablet(getContext())) {
            // On tablets the header container gets 62% of the height reported by Utils.getHeight,
            // truncated to an int. For example, 1000 px gives 620 px.
            int height = (int) (Utils.getHeight(getActivity()) * 0.62);
            // This replaces the layout params from the XML with full width and the computed
            // height.
            AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, height);
            frameLayoutContainer.setLayoutParams(params);
        }

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourite state is worked out when the button is clicked, from the
                // favourites list cached at that moment.
                AppController.getFavoritesManager().serviceActionToggleFavoriteNode(series, isFavoriteContent(), favoriteButton);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pager is looked up here rather than in onCreateView, so it stays null until the view
        // exists. That is why onPause and invalidateViews check it.
        mViewPager = view.findViewById(R.id.htab_viewpager);

        addPageChangeListenerToViewPager();
    }

    private void addPageChangeListenerToViewPager() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter's getItem returns the instance stored in initFragmentContent, not a
                // new one. The adapter itself is assigned before mViewPager.setAdapter, so it is
                // set by the time a page can be selected.
                SeriesSeasonPageFragment seriesSeasonPageFragment = getSeriesSeasonPageFragmentByPosition(position);
                // A page creates its list adapter only in its own onCreateView. If a page has not
                // built its view yet, the download manager keeps its previous listener.
                if (isSeriesSeasonPageFragmentIsNotNull(seriesSeasonPageFragment) && isSeriesSeasonPageFragmentAdapterIsNotNull(seriesSeasonPageFragment)) {
                    AppController.getDownload2GoManager().setSeriesListListener(seriesSeasonPageFragment.getAdapter());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private boolean isSeriesSeasonPageFragmentAdapterIsNotNull(SeriesSeasonPageFragment seriesSeasonPageFragment) {
        return seriesSeasonPageFragment.getAdapter() != null;
    }

    private SeriesSeasonPageFragment getSeriesSeasonPageFragmentByPosition(int position) {

        // Every page added in initFragmentContent is a SeriesSeasonPageFragment, so this cast
        // holds. A position outside the list throws IndexOutOfBoundsException from List.get.
        return (SeriesSeasonPageFragment) adapter.getItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is built here only when content is already present. That means either a
        // non-null episode list, which may be empty, or a first season with at least one episode.
        // Otherwise the build waits for onDataLoad.
        if (series != null && series.getEditorials() != null) {
            initFragmentContent();
        } else {
            if (series != null && series.getSubFolders() != null && series.getSubFolders().size() > 0 && series.getSubFolders().get(0).getEditorials() != null && series.getSubFolders().get(0).getEditorials().size() > 0) {
                initFragmentContent();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mViewPager != null) {
            restorePagerLastPosition = true;
            // The page is saved so the pager reopens on it after the fragment comes back.
            pagerPosition = mViewPager.getCurrentItem();
        }
    }

    public void setData(Node series, boolean isRTL) {
        this.series = series;
        // onDataLoad later changes this same node object in place.
        fetchData(this.series, true);
    }

    @Override
    public void onSeriesClick(Editorial editorial, ArrayList<Editorial> editorialList) {
        // The host receives the clicked episode together with the full list of its season.
        listener.onSeriesClick(editorial, editorialList);
    }

    public void invalidateViews() {
        if (mViewPager != null) {
            // The current page is captured before the rebuild, which replaces the adapter.
            restorePagerLastPosition = true;
            pagerPosition = mViewPager.getCurrentItem();
        }
        initFragmentContent();
    }

    public void onBackPress() {
    }

    /**
     * The resource for each state comes from PhotoManager. The parameter hides the field of the
     * same name.
     */
    private void setFavoriteIcon(boolean isFavorite, ImageButton favoriteButton) {
        if (isFavorite) {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * This is a linear scan comparing the series id with each favourites entry's metadata id. It
     * returns false when the user is logged out or the list is null, and series must already be
     * set.
     */
    public boolean isFavoriteContent() {
        if (AppController.getIsLoggedIn() && ApplicationContent.getInstance().getFavouritesLists() != null) {
            for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {
                if (series.getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDataLoad(Node result) {
        // The loaded result overwrites the stored node's seasons and episodes, so the node passed
        // to setData is changed too.
        series.setSubFolders(result.getSubFolders());
        series.setEditorials(result.getEditorials());

        if (series.getSubFolders() != null && AppController.isRTL()) {
            // Seasons are reversed in place for RTL. For example, [S1, S2, S3] becomes [S3, S2,
            // S1]. The jump to the end in initFragmentContent then opens on S1.
            Collections.reverse(series.getSubFolders());
        }
        initFragmentContent();

        // The progress dialog is closed only after the content is rebuilt.
        Utils.dismissProgressDialog();
    }

    /**
     * This needs the views from onCreateView and a non-null series. Each call builds a new pager
     * adapter and new page fragments.
     */
    public void initFragmentContent() {
        seriesName.setText(series.getTitle());
        // Errors from the synopsis lookup are caught and printed, so the image, favourite icon and
        // pager are still built.
        try {
            if (AppController.isRTL()) {
                // Wrap the synopsis in right-to-left marks
                String str = "\u200f" + series.getShortDescription(Utils.getLanguage()) + "\u200f";
                seriesSynopsis.setText(str);
            } else {
                seriesSynopsis.setText(series.getShortDescription(Utils.getLanguage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This URL is used for the header image and is also stamped on every episode as its parent
        // image path.
        String url = PhotoManager.concatenateSeriesImagePath(series);
        if (isFavoriteContent()) {
            setFavoriteIcon(true, favoriteButton);
        } else {
            setFavoriteIcon(false, favoriteButton);
        }

        GlideApp.with(getActivity())
                .load(url)
                .into(seriesImage);


        // If the node has neither seasons nor episodes, the pager keeps whatever adapter it had
        // before.
        if (series.getSubFolders() != null || series.getEditorials() != null) {
            adapter = new PagerAdapter(getChildFragmentManager());

            if (series.getSubFolders() != null && series.getSubFolders().size() > 0) {

                // More than 5 seasons switches the tabs to scrolling. For example, 6 seasons
                // scroll, while 5 share the width in fixed mode.
                if (series.getSubFolders().size() > 5) {
                    mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                } else {
                    mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
                    mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                }


                for (int i = 0; i < series.getSubFolders().size(); i++) {
                    seriesSeasonPageFragment = new SeriesSeasonPageFragment();
                    // Each episode gets the series id, title, image URL and context id, so it
                    // carries its parent's details on its own.
                    for (Editorial editorial : series.getSubFolders().get(i).getEditorials()) {
                        editorial.setParent_id(series.getId());
                        editorial.setParentName(series.getTitle());
                        editorial.setParentNodeImagePath(url);
                        editorial.setParentContextId(series.getContextId());
                    }
                    // The page's setData also stamps this season's title on each of the season's
                    // episodes.
                    seriesSeasonPageFragment.setData((Node) series.getSubFolders().get(i), series.getSubFolders().get(i).getEditorials(), this);
                    // The tab title is the translated "Season" text, a space, and the subfolder's
                    // getChanelBarkerRef value.
                    adapter.addFragment(seriesSeasonPageFragment, ContentHelperUtils.getTranslationByKey("Season") + " " + series.getSubFolders().get(i).getChanelBarkerRef());
                }
            } else if (series.getEditorials() != null) {
                mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                seriesSeasonPageFragment = new SeriesSeasonPageFragment();
                for (Editorial editorial : series.getEditorials()) {
                    editorial.setParent_id(series.getId());
                    editorial.setParentName(series.getTitle());
                    editorial.setParentNodeImagePath(url);
                    editorial.setParentContextId(series.getContextId());
                }
                seriesSeasonPageFragment.setData(series, series.getEditorials(), this);
                adapter.addFragment(seriesSeasonPageFragment, series.getTitle());
            }

            mViewPager.setAdapter(adapter);

            // The tabs are built from the adapter's getPageTitle values.
            mSlidingTabLayout.setupWithViewPager(mViewPager);

            if (restorePagerLastPosition) {
                // A saved page takes priority over the RTL jump below.
                mViewPager.setCurrentItem(pagerPosition);
            } else if (series.getSubFolders() != null && AppController.isRTL()) {
                // This index is one past the last page. ViewPager clamps it to the last page,
                // which is the first season after the reversal. For example, 3 seasons gives
                // setCurrentItem(3), which lands on page 2.
                mViewPager.setCurrentItem(series.getSubFolders().size());
            }

            // The getCount check avoids List.get on an empty adapter. That happens when the
            // seasons list is empty and there are no episodes.
            SeriesSeasonPageFragment seriesSeasonPageFragment = adapter.getCount() > 0 ? getSeriesSeasonPageFragmentByPosition(mViewPager.getCurrentItem()) : null;

            if (isSeriesSeasonPageFragmentIsNotNull(seriesSeasonPageFragment)) {
                // The flag makes the page register its own list adapter once its view is created,
                // which covers pages not built yet.
                seriesSeasonPageFragment.setFirstTimeSeriesListSetListener(true);
                if (isSeriesSeasonPageFragmentAdapterIsNotNull(seriesSeasonPageFragment)) {
                    // A page whose adapter already exists is registered directly.
                    AppController.getDownload2GoManager().setSeriesListListener(seriesSeasonPageFragment.getAdapter());
                }
            }

        }

    }

    /**
     * Tablets get a match-parent frame. Phones get a square frame whose sides equal the screen
     * width in pixels.
     */
    private FrameLayout.LayoutParams getImageLayoutParams() {
        if (Utils.isTablet(getActivity())) {
            return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return new FrameLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.widthPixels);
        }
    }

    private int getImageWidth(int currentWidth) {
        // This returns 239/288 of the input, multiplying before dividing so the integer result
        // stays precise. For example, 1080 gives 258120 / 288 = 896.
        int h = (239 * currentWidth) / 288;
        return h;
    }

    private boolean isSeriesSeasonPageFragmentIsNotNull(SeriesSeasonPageFragment seriesSeasonPageFragment) {
        return seriesSeasonPageFragment != null;
    }

    /**
     * This adapter holds fragments built in advance with their tab titles. getItem hands back the
     * stored instance, so pages keep the data given to them by setData.
     */
    static class PagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * The host activity implements this to receive episode clicks together with the season's list.
     */
    public interface SeriesItemListener {
        void onSeriesClick(Editorial editorial, ArrayList<Editorial> editorialArrayList);
    }


}
