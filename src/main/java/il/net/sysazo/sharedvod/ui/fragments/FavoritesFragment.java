/*
 * Shows favorites as two swipeable tabs, linear channels first and VOD second, built from the
 * child fragments passed in through setLinearFragment and setVODFragment. onCreateView finds the
 * pager and tab views, reads the optional "showVOD" argument and then fills the pager, so both
 * setters must run before the view is created or the adapter receives null pages. Later data and
 * refresh calls are forwarded to whichever children were passed in.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    /**
     * Chooses the tab selected first; stays true when there are no arguments or no "showVOD" key.
     */
    private boolean showVOD = true;
    private PagerAdapter adapter;
    private FavoritesFragmentNew favoritesFragmentVOD;
    private FavoriteChannelsFragment favoriteChannelsFragment;
    private TabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View favFrag = inflater.inflate(R.layout.favorites_fragment_layout, container, false);
        setUpUiElements(favFrag);

        Bundle arguments = getArguments();
        if (null != arguments) {
            showVOD = arguments.getBoolean("showVOD", true);
        }

        initPagerFragments(showVOD);
        return favFrag;
    }

    private void setUpUiElements(View favView) {
        mViewPager = (ViewPager) favView.findViewById(R.id.favorites_fragment_viewpager);
        mSlidingTabLayout = (TabLayout) favView.findViewById(R.id.favorites_fragment_sliding_tabs);
    }

    private void initPagerFragments(boolean show) {
        adapter = new PagerAdapter(getChildFragmentManager());
        adapter.addFragment(favoriteChannelsFragment, ContentHelperUtils.getTranslationByKey("favorite_channel_title"));
        adapter.addFragment(favoritesFragmentVOD, "VOD");

        mViewPager.setAdapter(adapter);
        // Runs after setAdapter so the tabs are created from the adapter's page titles.
        mSlidingTabLayout.setupWithViewPager(mViewPager);

        // The tab index follows the add order above: true selects 1 (VOD), false selects 0
        // (channels).
        if (show)
            mViewPager.setCurrentItem(1);
        else
            mViewPager.setCurrentItem(0);
    }

    public void setVODFragment(FavoritesFragmentNew fav) {
        favoritesFragmentVOD = fav;
    }

    public void setLinearFragment(FavoriteChannelsFragment fav) {
        favoriteChannelsFragment = fav;
    }

    /**
     * Passes loaded VOD favorites on to the VOD child; ignored when none was set.
     */
    public void setVODFavoritesData(BaseObjectsList baseObjectsList) {
        if (null != favoritesFragmentVOD) {
            favoritesFragmentVOD.onFavoritesLoaded(baseObjectsList);
        }
    }

    /**
     * Refreshes both children, skipping any that was never set.
     */
    public void invalidateViews() {
        if (null != favoritesFragmentVOD) {
            favoritesFragmentVOD.invalidateViews();
        }
        if (null != favoriteChannelsFragment)
            favoriteChannelsFragment.invalidateViews();
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
     * one position indexes both; the page count is the fragment count.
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
    }
}
