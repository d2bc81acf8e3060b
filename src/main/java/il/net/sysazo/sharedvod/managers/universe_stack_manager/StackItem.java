package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import android.support.v4.app.Fragment;

/**
 * One screen in a universe's back stack. The absolute tag names the kind of screen ("movie",
 * "video", "generic_fragment"...), the fragment tag names this very screen (for content screens
 * the absolute tag plus the content id). Only the top item of a stack is visible.
 */
public class StackItem {
    private Fragment fragment;
    private String universeID;
    private int position;
    private boolean visible;
    private String fragmentTag;
    private String absoluteTag;

    public StackItem(Fragment fragment, String universeID, int position, boolean visible, String fragmentTag, String absoluteTag) {
        this.fragment = fragment;
        this.universeID = universeID;
        this.position = position;
        this.visible = visible;
        this.fragmentTag = fragmentTag;
        this.absoluteTag = absoluteTag;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public String getAbsoluteTag() {
        return absoluteTag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
