/*
 * Checks under Robolectric that user details survive a round trip through EncryptedDbHandler.
 * store writes one row built by buildInsertContentValues, and every later read uses a fresh
 * handler. The first test expects a second login to replace the first login's row. The second
 * expects clearing to end the login and leave nothing to fetch.
 */
package il.velriza.tricom.security.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import il.velriza.tricom.security.db.UserDetailsContract.DetailsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tricom user-details table. Each handler call closes the database, so each step opens a new
 * handler, as a later app start would.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedDbHandlerTest {

    /**
     * Every handler in these tests opens the database with this one key.
     */
    private static final String KEY = "user-details-key";

    private static EncryptedDbHandler handler() {
        Context context = RuntimeEnvironment.getApplication();
        return new EncryptedDbHandler(context, KEY);
    }

    private static void store(String token, String account) {
        EncryptedDbHandler handler = handler();
        // Only the token and account vary between calls; pin and phone stay fixed, so the first
        // test can assert them.
        handler.insertUserDetails(handler.buildInsertContentValues(token, "ntk", account, "1234", "0501234567"));
    }

    @Test
    public void detailsAreStoredReadBackAndReplacedByTheNextLogin() {
        store("tok-1", "111");

        ContentValues first = handler().fetchUserDetails();
        assertEquals("tok-1", first.getAsString(DetailsEntry.COLUMN_NAME_TOKEN));
        assertEquals("111", first.getAsString(DetailsEntry.COLUMN_NAME_ACCOUNT_NUMBER));
        assertEquals("1234", first.getAsString(DetailsEntry.COLUMN_NAME_PIN));
        assertEquals("0501234567", first.getAsString(DetailsEntry.COLUMN_NAME_PHONE));
        assertTrue(handler().isLoggedIn());

        // Expects the following fetch to return tok-2/222, not the first row.
        store("tok-2", "222");

        ContentValues second = handler().fetchUserDetails();
        assertEquals("tok-2", second.getAsString(DetailsEntry.COLUMN_NAME_TOKEN));
        assertEquals("222", second.getAsString(DetailsEntry.COLUMN_NAME_ACCOUNT_NUMBER));
    }

    @Test
    public void clearedDetailsAreNotALogin() {
        store("tok-1", "111");

        assertTrue(handler().clearUserDetails());

        assertFalse(handler().isLoggedIn());
        // Fetch must return an empty ContentValues, not null, since size() is called on it.
        assertEquals(0, handler().fetchUserDetails().size());
    }
}
