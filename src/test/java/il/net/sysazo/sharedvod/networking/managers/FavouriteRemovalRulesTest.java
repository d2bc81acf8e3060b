package il.net.sysazo.sharedvod.networking.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.Editorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule FavoritesManager asks before removing a movie from the favourites (isCanDeleteTVODAsset; the
 * manager asks it in the "tricom" flavour): a rented title stays until its rental expires.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteRemovalRulesTest {

    private static final Editorial RENTAL_TITLE = new Gson().fromJson(
            "{\"id\":\"mv5\",\"technicals\":[{\"id\":\"T-mv5\",\"products\":[{\"id\":\"PLG-TVOD-MV5\"}]}]}", Editorial.class);
    private static final Editorial PACK_TITLE = new Gson().fromJson(
            "{\"id\":\"mv3\",\"technicals\":[{\"id\":\"T-mv3\",\"products\":[{\"id\":\"PLG-MOVIES\"}]}]}", Editorial.class);

    /** The account's rentals as the head-end lists them (purchaseType IMPULSE). */
    private static AccountUidResponse rental(long expiryMs) {
        AccountUidResponse r = new AccountUidResponse();
        r.parcleJsonObject("{\"resultCode\":\"0\",\"result\":[{\"purchasedItemOriginKey\":\"PLG-TVOD-MV5\",\"purchaseType\":\"IMPULSE\","
                + "\"validFrom\":\"0\",\"expiryDate\":\"" + expiryMs + "\"}]}");
        return r;
    }

    @Test
    public void aRentedTitleCanBeRemovedOnlyOnceItsRentalHasExpired() {
        long now = System.currentTimeMillis();
        assertFalse(ContentHelperUtils.isCanDeleteTVODAsset(RENTAL_TITLE.getChosenTechnical().getProducts(), rental(now + 3_600_000)));
        assertTrue(ContentHelperUtils.isCanDeleteTVODAsset(RENTAL_TITLE.getChosenTechnical().getProducts(), rental(now - 3_600_000)));
        // a title the rental doesn't unlock, and an account without rentals
        assertTrue(ContentHelperUtils.isCanDeleteTVODAsset(PACK_TITLE.getChosenTechnical().getProducts(), rental(now + 3_600_000)));
        assertTrue(ContentHelperUtils.isCanDeleteTVODAsset(RENTAL_TITLE.getChosenTechnical().getProducts(), new AccountUidResponse()));
    }
}
