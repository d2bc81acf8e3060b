/*
 * Asks ContentHelperUtils.isContentAllowed whether one title may play against a purchase list with
 * a single entry, once with its expiry a minute ahead and once a minute behind the current time.
 * Play must be allowed only in the first case.
 */
package il.net.sysazo.sharedvod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.Editorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase check before play (ContentHelperUtils.isContentAllowed): a rental counts only until it expires. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    /**
     * The title's one technical carries product PLG-TVOD-MV5, the same key the purchase entry
     * names, so the two cases differ only in expiry.
     */
    private static final Editorial RENTAL_TITLE = new Gson().fromJson(
            "{\"id\":\"mv5\",\"technicals\":[{\"id\":\"T-mv5\",\"products\":[{\"id\":\"PLG-TVOD-MV5\"}]}]}", Editorial.class);

    /** The account's VOD purchases as the head-end lists them. */
    private static AccountUidResponse purchases(String purchaseType, long expiryMs) {
        AccountUidResponse r = new AccountUidResponse();
        // Times go in as millisecond strings; validFrom "0" starts the purchase at the epoch, so
        // only expiryDate decides the outcome.
        r.parcleJsonObject("{\"resultCode\":\"0\",\"result\":[{\"purchasedItemOriginKey\":\"PLG-TVOD-MV5\",\"purchaseType\":\""
                + purchaseType + "\",\"validFrom\":\"0\",\"expiryDate\":\"" + expiryMs + "\"}]}");
        return r;
    }

    @Test
    public void rentalAllowsPlayOnlyBeforeItsExpiry() {
        long now = System.currentTimeMillis();
        // The 60_000 ms margin either side of now keeps the result steady however long the check
        // itself takes.
        assertTrue(ContentHelperUtils.isContentAllowed(RENTAL_TITLE.getChosenTechnical().getProducts(), purchases("IMPULSE", now + 60_000), null));
        assertFalse(ContentHelperUtils.isContentAllowed(RENTAL_TITLE.getChosenTechnical().getProducts(), purchases("IMPULSE", now - 60_000), null));
    }
}
