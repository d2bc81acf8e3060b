/*
 * Realm model for the stored silent-login row: an id and nine strings for tokens, PIN, phone and
 * account numbers, an accounts array and three product lists. The product fields hold JSON text
 * that DBLoginDetailsManager.buildInsertObject builds with
 * AccountUidResponse.createJSONObjectForDb. The three FromString methods turn that text back into
 * AccountUidResponse objects. The constructors that take arguments set only the identity and token
 * fields, plus accountsArray in the longer one.
 */
package il.net.sysazo.sharedvod.managers.db_login_manager;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;

import io.realm.RealmObject;

import org.json.JSONObject;

public class SilentLoginDetails extends RealmObject {
    /**
     * DBLoginDetailsManager reads and writes only the row whose id is 1.
     */
    private long id;
    private String sessionToken;
    private String dorsafenToken;
    private String pinNumber;
    private String phoneNumber;
    private String accountNumber;
    /**
     * Kept as one string; the manager overwrites it only with a non-null value.
     */
    private String accountsArray;
    private String vodProducts;
    /**
     * The manager writes this only when Utils.isBTV() is true; otherwise it can remain null.
     */
    private String linearProducts;
    private String tvodProducts;

    /**
     * Realm needs a public no-argument constructor to create managed instances, and the managers
     * also use it for unmanaged fallbacks and new details.
     */
    public SilentLoginDetails() {
    }

    /**
     * Leaves accountsArray and all three product fields null.
     */
    public SilentLoginDetails(long id, String sessionToken, String dorsafenToken, String pinNumber, String phoneNumber, String accountNumber) {
        this.id = id;
        this.sessionToken = sessionToken;
        this.dorsafenToken = dorsafenToken;
        this.pinNumber = pinNumber;
        this.phoneNumber = phoneNumber;
        this.accountNumber = accountNumber;
    }


    public SilentLoginDetails(long id, String sessionToken, String dorsafenToken, String pinNumber, String phoneNumber, String accountNumber, String accountsArray) {
        this.id = id;
        this.sessionToken = sessionToken;
        this.dorsafenToken = dorsafenToken;
        this.pinNumber = pinNumber;
        this.phoneNumber = phoneNumber;
        this.accountNumber = accountNumber;
        this.accountsArray = accountsArray;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getDorsafenToken() {
        return dorsafenToken;
    }

    public void setDorsafenToken(String dorsafenToken) {
        this.dorsafenToken = dorsafenToken;
    }

    public String getPinNumber() {
        return pinNumber;
    }

    public void setPinNumber(String pinNumber) {
        this.pinNumber = pinNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountsArray() {
        return accountsArray;
    }

    public void setAccountsArray(String accountsArray) {
        this.accountsArray = accountsArray;
    }

    public String getVodProducts() {
        return vodProducts;
    }

    public void setVodProducts(String vodProducts) {
        this.vodProducts = vodProducts;
    }

    public String getLinearProducts() {
        return linearProducts;
    }

    public void setLinearProducts(String linearProducts) {
        this.linearProducts = linearProducts;
    }

    public String getTvodProducts() {
        return tvodProducts;
    }

    public void setTvodProducts(String tvodProducts) {
        this.tvodProducts = tvodProducts;
    }

    /**
     * Two AccountUidResponse instances are used. The first only reshapes the stored string through
     * fixJsonObjectStructureForParcel. The resulting JSONObject is turned back into text and
     * parsed into the second, which is returned. The tvod and linear methods below do the same
     * with their own fields.
     */
    public AccountUidResponse getVodProductsFromString() {
        JSONObject jsonObject = new AccountUidResponse().fixJsonObjectStructureForParcel(getVodProducts());
        AccountUidResponse uidResponse = new AccountUidResponse();
        uidResponse.parcleJsonObject(jsonObject.toString());
        return uidResponse;
    }

    public AccountUidResponse getTvodProductsFromString() {
        JSONObject jsonObject = new AccountUidResponse().fixJsonObjectStructureForParcel(getTvodProducts());
        AccountUidResponse uidResponse = new AccountUidResponse();
        uidResponse.parcleJsonObject(jsonObject.toString());
        return uidResponse;
    }

    /**
     * Reads the linear field, which may be null when Utils.isBTV() was false at write time.
     */
    public AccountUidResponse getLinearProductsFromString() {
        JSONObject jsonObject = new AccountUidResponse().fixJsonObjectStructureForParcel(getLinearProducts());
        AccountUidResponse uidResponse = new AccountUidResponse();
        uidResponse.parcleJsonObject(jsonObject.toString());
        return uidResponse;
    }
}
