/*
 * Shows an advertisement image in a frameless dialog and hands itself to an AdvertiseInteractor as
 * the view that interactor drives. Once the view exists, it binds the image and close button,
 * widens the close button's touch area, loads the ad image with Glide, registers taps and starts
 * the interactor's timer. Any tap stops that timer and closes the dialog. A tap on the image first
 * asks the interactor to handle the ad's link. Closing always reports the end of the ad to the
 * login manager before dismissing.
 */
package il.net.sysazo.sharedvod.ui.fragments.advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.AdvertiseInteractor;

public class AdvertiseDialogFragment extends DialogFragment implements IAdvertiseView, View.OnClickListener {

    private ImageView  ivAdvertise;
    private ImageButton ibClose;
    private AdvertiseInteractor advertiseInteractor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // The interactor is built here, before any view exists, and gets this fragment as its
            // IAdvertiseView plus whether the device is a tablet.
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            advertiseInteractor = new AdvertiseInteractor(this, Utils.isTablet(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.advertise_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewsByID(view);
        increaseHitZone();
        setImage();
        setListeners();
        // The timer starts last, after views, image load and listeners are in place.
        advertiseInteractor.startTimer();
    }

    private void increaseHitZone() {
        // Extends the close button's touch area by 250 on every side, so a tap near the small
        // button still counts.
        Utils.increaseTouchHitArea(ibClose, 250, 250, 250, 250);
    }

    private void findViewsByID(View view) {
        ivAdvertise = (ImageView) view.findViewById(R.id.iv_advertise);
        ibClose = (ImageButton) view.findViewById(R.id.ib_close);
    }

    private void setListeners() {
        ivAdvertise.setOnClickListener(this);
        ibClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the image needs extra work, asking the interactor for the ad's link. The close
        // button falls through to the shared steps below.
        switch (view.getId()){
            case R.id.iv_advertise:
                advertiseInteractor.setLink();
                break;
        }
        // Both taps stop the interactor's timer before closing.
        destroyTimer();
        closeAdvertise();
    }
    private void destroyTimer(){
        advertiseInteractor.destroyTimer();
    }

    @Override
    public void closeAdvertise() {
        // The login manager hears the ad ended even if the fragment is detached. Dismiss runs only
        // when a fragment manager exists, which it needs.
        onFinishToShowAdvertise();
        if (getFragmentManager() != null) {
            AdvertiseDialogFragment.this.dismiss();
        }
    }

    @Override
    public void onFinishToShowAdvertise() {
        AppController.getLoginManager().finishAdvertise();
    }

    @Override
    public void setImage() {
        Context context = getContext();
        // With no context the fragment is not attached, so the image load is skipped.
        if (context !=null) {
            GlideApp.with(context)
                    .load(advertiseInteractor.getAdvertise().getImagePath())
                    .into(ivAdvertise);
        }
    }
}
