/*
 * Checks that login details written through DBLoginDetailsManager read back field for field,
 * including the product responses, which are stored and then parsed again on read. The second test
 * writes twice and expects one row whose fields come from the second write, except the accounts
 * list, which only the first write set. The third test shows that after deletion a fetch still
 * returns an object, only with no account number. Writes may finish asynchronously, so the
 * two-write test awaits RealmAsyncWrites before it reads.
 */
package il.net.sysazo.sharedvod.managers.db_login_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import il.net.sysazo.sharedvod.AppController;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;

import io.realm.Realm;
import il.net.sysazo.sharedvod.managers.RealmAsyncWrites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The silent-login row (AppController's DBLoginDetailsManager on the Realm AppController sets up):
 * what a login stores is what the next start reads, products included.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    private static AccountUidResponse products(String productId) {
        // Builds a products response from a one-item result with resultCode 0. Only the
        // purchasedItemOriginKey changes between calls, so a test can tell the stored lists apart
        // by it.
        AccountUidResponse response = new AccountUidResponse();
        response.parcleJsonObject("{\"resultCode\":\"0\",\"result\":[{\"purchasedItemOriginKey\":\"" + productId
                + "\",\"purchaseType\":\"SUBSCRIPTION\",\"validFrom\":\"0\",\"expiryDate\":\"4102444800000\"}]}");
        return response;
    }

    @Test
    public void loginIsStoredAndReadBackWithItsProducts() {
        DBLoginDetailsManager manager = AppController.getDbLoginDetailsManager();
        // Arguments run session, token, account, pin, phone, then three product responses. The
        // first and last come back through getVodProductsFromString and getTvodProductsFromString.
        manager.insertOrUpdateLoginDetails(manager.buildInsertObject("ses-1", "ntk-1", "111", "1234", "0501234567",
                products("PROD-VOD"), products("PROD-LIN"), products("PROD-TVOD")));

        SilentLoginDetails stored = manager.fetchUserDetails();
        assertEquals("ses-1", stored.getSessionToken());
        assertEquals("ntk-1", stored.getDorsafenToken());
        assertEquals("111", stored.getAccountNumber());
        assertEquals("1234", stored.getPinNumber());
        assertEquals("0501234567", stored.getPhoneNumber());
        assertEquals("PROD-VOD", stored.getVodProductsFromString().getResult().get(0).getPurchasedItemOriginKey());
        assertEquals("PROD-TVOD", stored.getTvodProductsFromString().getResult().get(0).getPurchasedItemOriginKey());
    }

    @Test
    public void nextLoginUpdatesTheOneRowAndKeepsTheAccountsList() throws Exception {
        DBLoginDetailsManager manager = AppController.getDbLoginDetailsManager();
        SilentLoginDetails first = manager.buildInsertObject("ses-1", "ntk-1", "111", "1234", "0501234567",
                products("PROD-VOD"), products("PROD-LIN"), products("PROD-TVOD"));
        // Only the first object carries the accounts list, and the second object built below never
        // sets one. The assertion that follows expects "[111, 222]" to survive, so an update keeps
        // this field rather than taking the new object's empty value.
        first.setAccountsArray("[111, 222]");
        manager.insertOrUpdateLoginDetails(first);

        manager.insertOrUpdateLoginDetails(manager.buildInsertObject("ses-2", "ntk-2", "222", "1234", "0501234567",
                products("PROD-OTHER"), products("PROD-LIN"), products("PROD-TVOD")));
        // Waits for outstanding asynchronous writes so the fetch sees the second login.
        RealmAsyncWrites.await();

        SilentLoginDetails stored = manager.fetchUserDetails();
        assertEquals("ses-2", stored.getSessionToken());
        assertEquals("222", stored.getAccountNumber());
        assertEquals("[111, 222]", stored.getAccountsArray());
        assertEquals("PROD-OTHER", stored.getVodProductsFromString().getResult().get(0).getPurchasedItemOriginKey());
        // Counts rows straight from the default Realm: the second login must update the existing
        // row, not add another.
        assertEquals(1, Realm.getDefaultInstance().where(SilentLoginDetails.class).findAll().size());
    }

    @Test
    public void deletedLoginLeavesNothingToSilentLoginWith() {
        DBLoginDetailsManager manager = AppController.getDbLoginDetailsManager();
        manager.insertOrUpdateLoginDetails(manager.buildInsertObject("ses-1", "ntk-1", "111", "1234", "0501234567",
                products("PROD-VOD"), products("PROD-LIN"), products("PROD-TVOD")));

        manager.deleteLoginDetails();

        // fetchUserDetails is not null after deletion, so the check reads a field instead.
        assertNull(manager.fetchUserDetails().getAccountNumber());
    }
}
