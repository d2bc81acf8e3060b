/*
 * Stores one set of silent-login details as row id 1 in the default Realm, and reads or deletes
 * that row. buildInsertObject packs tokens, account and phone numbers and the product responses,
 * as JSON strings, into an unmanaged SilentLoginDetails. insertOrUpdateLoginDetails then writes
 * that object through either the synchronous insert or the asynchronous update. Both write paths
 * copy the same fields and keep two rules: accountsArray is left unchanged when the argument's
 * value is null, and linear products are written only when Utils.isBTV() is true.
 */
package il.net.sysazo.sharedvod.managers.db_login_manager;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.net.sysazo.sharedvod.Utils;

import io.realm.Realm;

public class DBLoginDetailsManager {
    public DBLoginDetailsManager() {
    }

    /**
     * The row counts as present only with a non-null account number. Otherwise row 1 (created if
     * absent) is written synchronously, while an update runs asynchronously.
     */
    public void insertOrUpdateLoginDetails(final SilentLoginDetails silentLoginDetails) {
        if (detailsExist()) {
            updateLoginDetails(silentLoginDetails);
        } else insertLoginDetails(silentLoginDetails);
    }

    private void insertLoginDetails(final SilentLoginDetails silentLoginDetails) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        SilentLoginDetails details = realm.where(SilentLoginDetails.class).equalTo("id", 1)
                .findFirst();
        // A row with id 1 but a null account number ends up here, so it is reused rather than
        // duplicated.
        if (details == null) details = realm.createObject(SilentLoginDetails.class);
        details.setId(1);
        details.setAccountNumber(silentLoginDetails.getAccountNumber());
        details.setDorsafenToken(silentLoginDetails.getDorsafenToken());
        details.setPhoneNumber(silentLoginDetails.getPhoneNumber());
        details.setSessionToken(silentLoginDetails.getSessionToken());
        details.setPinNumber(silentLoginDetails.getPinNumber());
        // A null accountsArray leaves the stored value alone. buildInsertObject never sets it, so
        // details built there keep whatever array the row already had.
        if (silentLoginDetails.getAccountsArray()!=null) {
            details.setAccountsArray(silentLoginDetails.getAccountsArray());
        }
        details.setVodProducts(silentLoginDetails.getVodProducts());
        details.setTvodProducts(silentLoginDetails.getTvodProducts());
        // Linear products are written only when Utils.isBTV() is true. Otherwise the row's
        // field keeps its current value.
        if (Utils.isBTV()) {
            details.setLinearProducts(silentLoginDetails.getLinearProducts());
        }
        realm.commitTransaction();
        realm.close();
    }

    private void updateLoginDetails(final SilentLoginDetails silentLoginDetails) {
        final Realm realm = Realm.getDefaultInstance();
        // Unlike the insert, this returns before the write happens, and it writes nothing if row 1
        // is missing by then. The id is not touched. The outer instance is closed from whichever
        // callback runs.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                SilentLoginDetails details =
                        bgRealm.where(SilentLoginDetails.class)
                                .equalTo("id", 1)
                                .findFirst();
                if (details != null) {
                    details.setPhoneNumber(silentLoginDetails.getPhoneNumber());
                    details.setAccountNumber(silentLoginDetails.getAccountNumber());
                    details.setDorsafenToken(silentLoginDetails.getDorsafenToken());
                    details.setPinNumber(silentLoginDetails.getPinNumber());
                    details.setSessionToken(silentLoginDetails.getSessionToken());
                    if (silentLoginDetails.getAccountsArray()!=null) {
                        details.setAccountsArray(silentLoginDetails.getAccountsArray());
                    }
                    details.setVodProducts(silentLoginDetails.getVodProducts());
                    details.setTvodProducts(silentLoginDetails.getTvodProducts());
                    if (Utils.isBTV()) {
                        details.setLinearProducts(silentLoginDetails.getLinearProducts());
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });
    }

    public void deleteLoginDetails() {
        final Realm realm = Realm.getDefaultInstance();
        final SilentLoginDetails details = fetchUserDetails();
        // Presence is judged here by a non-empty phone number, not by the account number that
        // detailsExist checks. For example, a row with an account number but an empty phone number
        // is updated on insert yet never deleted here. The check also keeps the unmanaged fallback
        // from fetchUserDetails, whose phone number is null, away from deleteFromRealm.
        if ((details != null) && (details.getPhoneNumber() != null) && (!details.getPhoneNumber().isEmpty())) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    details.deleteFromRealm();
                }
            });
        }
        realm.close();
    }

    private boolean detailsExist() {
        Realm realm = Realm.getDefaultInstance();
        SilentLoginDetails silentLoginDetails = realm.where(SilentLoginDetails.class).equalTo("id", 1)
                .findFirst();

        // Only the account number decides; tokens or a phone number alone do not make the row
        // count as present.
        boolean exists = silentLoginDetails != null && silentLoginDetails.getAccountNumber()!=null;
        realm.close();
        return exists;

    }

    public SilentLoginDetails fetchUserDetails() {
        Realm realm = Realm.getDefaultInstance();
        SilentLoginDetails silentLoginDetails = realm.where(SilentLoginDetails.class).equalTo("id", 1)
                .findFirst();
        // Returns an empty unmanaged object rather than null when no row exists, so its fields all
        // read as null.
        if (silentLoginDetails == null) silentLoginDetails = new SilentLoginDetails();
        return silentLoginDetails;
    }

    /**
     * accountUidHot feeds vodProducts and accountUidTvod feeds tvodProducts; both are dereferenced
     * unconditionally and must be non-null. accountUidLinear is read only when Utils.isBTV() is
     * true, so it may be null otherwise. The result has id 0 and no accountsArray.
     */
    public SilentLoginDetails buildInsertObject(String sessionToken, String dorsafenToken, String accountNumber, String pinNumber, String phoneNumber, AccountUidResponse accountUidHot, AccountUidResponse accountUidLinear, AccountUidResponse accountUidTvod) {
        SilentLoginDetails silentLoginDetails = new SilentLoginDetails();
        silentLoginDetails.setSessionToken(sessionToken);
        silentLoginDetails.setDorsafenToken(dorsafenToken);
        silentLoginDetails.setAccountNumber(accountNumber);
        silentLoginDetails.setPinNumber(pinNumber);
        silentLoginDetails.setPhoneNumber(phoneNumber);
        silentLoginDetails.setVodProducts(accountUidHot.createJSONObjectForDb().toString());
        silentLoginDetails.setTvodProducts(accountUidTvod.createJSONObjectForDb().toString());
        if (Utils.isBTV())
            silentLoginDetails.setLinearProducts(accountUidLinear.createJSONObjectForDb().toString());
        return silentLoginDetails;
    }
}
