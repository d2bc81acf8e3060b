/*
 * Loads the general declaration from the server's stub JSON with splashAD_delay_sec set to 1, and
 * parses it into the GeneralDeclaration singleton. It then checks that AdvertiseInteractor reads
 * that delay and that its timer calls closeAdvertise on the view after about a second, not before.
 * A latch counted down by the view's close call carries the result back to the test thread.
 */
package il.net.sysazo.sharedvod.interactors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import il.net.beldelix.GeneralDeclaration;
import il.net.sysazo.sharedvod.ui.fragments.advertise.IAdvertiseView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advert popup's stay: splashAD_delay_sec of the general declaration, in seconds. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseDelayTest {

    @Test
    public void theOfferStaysUpForTheDeclaredSecondsThenClosesItself() throws Exception {
        // Only the "data" object of the stub is kept, so it can be edited and wrapped again below.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/generaldeclaration.json")),
                StandardCharsets.UTF_8)).getJSONObject("data");
        // A delay of one second keeps the test short.
        data.getJSONObject("GDparametersArr").put("splashAD_delay_sec", 1);
        GeneralDeclaration.getInstance().setFlavorName("play");   // the flavour that reads the delay
        // Wraps the edited data in the err/status/message/data envelope the parser expects; a
        // false return means nothing was applied.
        assertTrue(GeneralDeclaration.getInstance().parcelGDJSONObject(
                new JSONObject().put("err", "").put("status", 1).put("message", "").put("data", data).toString()));

        CountDownLatch closed = new CountDownLatch(1);
        AdvertiseInteractor offer = new AdvertiseInteractor(new IAdvertiseView() {
            public void closeAdvertise() { closed.countDown(); }
            public void onFinishToShowAdvertise() { }
            public void setImage() { }
        }, false);
        // The interactor must pick up the declared value, in seconds.
        assertEquals(1, offer.getAdvertise().getDelayTimeInSec());
        offer.startTimer();
        // No close within the first 500 ms.
        assertTrue("still up after half a second", !closed.await(500, TimeUnit.MILLISECONDS));
        // A close within the next 3 s, which leaves room for the timer's own slack around the
        // one-second delay.
        assertTrue(closed.await(3, TimeUnit.SECONDS));
    }
}
