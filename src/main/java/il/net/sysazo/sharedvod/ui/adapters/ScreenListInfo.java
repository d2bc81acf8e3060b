/*
 * Groups the saved RecyclerStateInfo entries of one screen under a fragment tag and universe id,
 * the pair that RecyclerViewsStateManager.getFragmentScreenListInfo matches on. Both constructors
 * start with an empty list. getRecyclersStateList also creates a list if a setter left it null, so
 * that getter always returns one.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import java.util.ArrayList;

/**
 * Saved recycler states for one screen, identified by fragment tag and universe id.
 */
public class ScreenListInfo {

    private String fragmentTag;
    private String universeId;

    public String getUniverseId() {
        return universeId;
    }

    public void setUniverseId(String universeId) {
        this.universeId = universeId;
    }

    private ArrayList<RecyclerStateInfo> recyclersStateList;

    public ScreenListInfo() {
        this.recyclersStateList = new ArrayList<>();
    }

    public ScreenListInfo(String fragmentTag, String universeId) {
        this.fragmentTag = fragmentTag;
        this.universeId = universeId;
        this.recyclersStateList = new ArrayList<>();

    }


    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public ArrayList<RecyclerStateInfo> getRecyclersStateList() {
        if (recyclersStateList == null) recyclersStateList = new ArrayList<>();

        return recyclersStateList;
    }

    public void setRecyclersStateList(ArrayList<RecyclerStateInfo> recyclersStateList) {
        this.recyclersStateList = recyclersStateList;
    }


    public void clear() {
        if (recyclersStateList != null) {
            recyclersStateList.clear();
        }
    }

    /**
     * Replaces the whole saved list with the given entries; they are copied into the existing list
     * object, and the argument itself is not kept.
     */
    public void saveStates(ArrayList<RecyclerStateInfo> recyclersStateInfo) {
        if (recyclersStateList == null) {
            recyclersStateList = new ArrayList<>();
        }

        clear();
        recyclersStateList.addAll(recyclersStateInfo);
    }

    /**
     * Appends only while the list holds fewer than i entries: with 2 saved and i = 3 it appends,
     * with 3 saved it does not. Unlike the getter, it does not create a missing list.
     */
    public void addIfNotExist(int i, RecyclerStateInfo currentState) {

        if (recyclersStateList.size() < i) {
            recyclersStateList.add(currentState);
        }


    }


}
