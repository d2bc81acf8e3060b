/*
 * Checks the splash advert popup with lifecycle callbacks that record when an advert dialog
 * fragment's view is created and when that fragment is destroyed. The test triggers the advert
 * directly and expects exactly one show followed by one close. The show entry carries the image
 * path and deep link read from the fragment's interactor, so the expected list also pins the
 * offer's content. Afterwards the splash must hold a new login fragment in place of the one it had
 * before the advert.
 */
package il.net.sysazo.sharedvod.ui.fragments.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.interactors.AdvertiseInteractor;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash's advert popup from the general declaration's advertising_offer: it shows the offer
 * and closes by its own timer, and the splash then offers the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class AdvertisePopupTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOfferShowsAndClosesByItsTimerThenTheLoginIsOffered() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = (SplashActivity) AndroidHost.startSplash(app);
        // Kept so that the end of the test can tell whether the splash put up a new login
        // fragment.
        android.app.Fragment firstLogin = splash.getFragmentManager().findFragmentByTag("LoginFragment");
        // A concurrent list, because the callbacks append to it while the runUntil condition reads
        // it.
        List<String> seen = new CopyOnWriteArrayList<>();
        // Registered with recursive set to false, so only fragments added directly to the splash's
        // support manager are reported.
        splash.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof AdvertiseDialogFragment) {
                    // Read by reflection using the field's name, so renaming that field breaks
                    // this test.
                    AdvertiseInteractor offer = ReflectionHelpers.getField(f, "advertiseInteractor");
                    seen.add("shown " + offer.getAdvertise().getImagePath() + " " + offer.getAdvertise().getUrlDeepLink());
                }
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f instanceof AdvertiseDialogFragment) {
                    seen.add("closed");
                }
            }
        }, false);

        // The "play" flavour's LoginManager offers the advert after the anonymous sign-in
        // (IAdvertiseUI); this build's flavour doesn't, so the test calls it as LoginManager does.
        splash.showAdvertise();
        assertTrue(seen.toString(), AndroidHost.runUntil(() -> seen.contains("closed"), 10_000));
        // The exact list proves one show and then one close, with the offer's image path and deep
        // link joined by a space.
        assertEquals(List.of("shown https://posters.example/_media/incoming_VODPosters/VODPosters/OTT/offers/offer1.jpg"
                + " universeId:10?eventId:mv1?isEditorial:1", "closed"), seen);
        // The tag must now resolve to a different instance from the one captured before the
        // advert, showing that the login was offered again.
        assertTrue(AndroidHost.runUntil(() -> splash.getFragmentManager().findFragmentByTag("LoginFragment") != firstLogin, 5_000));
        assertNotNull(splash.getFragmentManager().findFragmentByTag("LoginFragment"));
    }
}
