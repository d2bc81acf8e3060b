/*
 * Shows the young_fragment_new layout and nothing else, with no state, arguments or logic of its
 * own.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.net.sysazo.sharedvod.R;

public class YoungFragmentNew extends Fragment {


    public YoungFragmentNew() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.young_fragment_new, container, false);

        return contentView;
    }
}
