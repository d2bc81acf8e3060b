package il.net.sysazo.sharedvod.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class VideoFragmentNew extends Fragment {


    /**
     * The class adds no view or behaviour beyond Fragment.
     */
    public VideoFragmentNew() {
        // Required empty public constructor
    }

}
