/*
 * Holds what is needed to restore one list: its index in the screen, a carousel title, its
 * LayoutManager and a Parcelable saved state. Each constructor fills a different subset of these
 * and leaves the rest at 0 or null. The saved state is set only through setState. ScreenListInfo
 * keeps a list of these entries for each screen.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

public class RecyclerStateInfo {

    private int listPosition;
    private String carouselTitle;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Starts as null and changes only through setState; applying it to a list is left to the
     * caller.
     */
    private Parcelable state;


    public RecyclerStateInfo(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerStateInfo(int listPosition, String carouselTitle) {
        this.listPosition = listPosition;
        this.carouselTitle = carouselTitle;
    }

    public RecyclerStateInfo(int listPosition, RecyclerView.LayoutManager layoutManager) {
        this.listPosition = listPosition;
        this.layoutManager = layoutManager;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public String getCarouselTitle() {
        return carouselTitle;
    }

    public void setCarouselTitle(String carouselTitle) {
        this.carouselTitle = carouselTitle;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public Parcelable getState() {
        return state;
    }

    public void setState(Parcelable state) {
        this.state = state;
    }
}
