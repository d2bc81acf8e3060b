/*
 * Keeps the logged-in user's session state in one shared instance reached through getUser(), which
 * creates it on first call and reuses it afterwards. Responses from the networking package, such
 * as products, bookmarks, device setup and context data, are stored by setters and read back by
 * getters. setProducts sorts incoming results into two lists and keeps adding to them.
 * getCurrentAccount picks either an explicit account or the list entry at the stored index.
 * clearAllData resets most fields to empty or null.
 */
package il.velriza.tricom.login;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AccountsArrayInfo;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.ContextResponseInfo;
import il.velriza.tricom.networking.Pojo.CrmData;
import il.velriza.tricom.networking.Pojo.InitializeDeviceResponse;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;

import java.util.ArrayList;

public class UserLoginData {

    String userID;
    String tokenSession;
    String accountStatus;
    private CrmData crmSitesInfo;
    String dorsafenToken;
    AccountUidResponse products;
    AccountUidResponse linearProducts;
    AccountUidResponse tvodProducts;
    private AccountsArrayInfo balanceInfo;
    private InitializeDeviceResponse deviceInitialization;
    private BookmarksResponse bookmarks;
    private ContextResponseInfo contextServiceInfo;
    private LoginInitInfo loginInfo;
    private ArrayList<String> accountArray;
    private UsersDefaultData defaultUsersData;
    /**
     * Index into accountArray used by getCurrentAccount; it starts at 0, and
     * setCurrentAccountIndex does not bound it.
     */
    private int currentAccountIndex = 0;
    private String account;

    /**
     * The single shared instance; nothing here resets it, so clearAllData empties its fields but
     * keeps this object.
     */
    private static UserLoginData user;

    /**
     * A non-empty value set here takes precedence over the indexed list entry in
     * getCurrentAccount.
     */
    public void setAccount(String account){
        this.account = account;
    }

public CrmData getCrmSitesInfo() {
    return crmSitesInfo;
}

public static UserLoginData getUser()
    {
        if(user == null)
            user = new UserLoginData();
        return user;
    }

    /**
     * Reads the id from the stored context response, so setContextServiceInfo must first be given
     * a response whose result is present, or this throws NullPointerException.
     */
    public String getUserID() {
        return contextServiceInfo.getResult().getAccountUid();
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTokenSession() {
        return tokenSession;
    }

    public void setTokenSession(String tokenSession) {
        this.tokenSession = tokenSession;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getDorsafenToken() {
        return dorsafenToken;
    }

    public void setDorsafenToken(String dorsafenToken) {
        this.dorsafenToken = dorsafenToken;
    }

    public AccountUidResponse getProducts() {
        return products;
    }

    /**
     * Appends instead of replacing: the two containers are created once, and then each result is
     * filed by isTvodProduct into tvodProducts or this.products. For example, a call with 3
     * results and then a call with 2, each with one result whose isTvodProduct is true, leaves 2
     * in tvodProducts and 3 in products.
     */
    public void setProducts(AccountUidResponse products) {
        if(this.products == null) {
            this.products = new AccountUidResponse();
            if(this.products.getResult()==null)
                this.products.setResult(new ArrayList<AccountUidResponse.Result>());
        }
        if(tvodProducts==null) {
            tvodProducts = new AccountUidResponse();
            if(tvodProducts.getResult()==null)
                tvodProducts.setResult(new ArrayList<AccountUidResponse.Result>());
        }
        // A null argument, a null result list or an empty list adds nothing but still leaves both
        // containers created; the argument object itself is never kept.
        if(products!=null && products.getResult()!= null && products.getResult().size()>0)
            for(AccountUidResponse.Result res : products.getResult())
            {
                if(res.isTvodProduct())
                    tvodProducts.getResult().add(res);
                else
                    this.products.getResult().add(res);
            }

    }

    public void setDeviceInitialization(InitializeDeviceResponse deviceInitialization) {
        this.deviceInitialization = deviceInitialization;
    }

    public InitializeDeviceResponse getDeviceInitialization() {
        return deviceInitialization;
    }

    public void setBookmarks(BookmarksResponse bookmarks) {
        this.bookmarks = bookmarks;
    }

    public BookmarksResponse getBookmarks() {
        return bookmarks;
    }

    public void setContextServiceInfo(ContextResponseInfo contextServiceInfo) {
        this.contextServiceInfo = contextServiceInfo;
    }

    public ContextResponseInfo getContextServiceInfo() {
        return contextServiceInfo;
    }

    public void setLoginInfo(LoginInitInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public LoginInitInfo getLoginInfo() {
        return loginInfo;
    }

    public void setAccountsArray(ArrayList<String> accountArray) {
        this.accountArray = accountArray;
    }

    public ArrayList<String> getAccountsArray() {
        return accountArray;
    }

    public void setDefaultUsersData(UsersDefaultData datail) {
        this.defaultUsersData =  datail;
    }

    public UsersDefaultData getDefaultUsersData() {
        return defaultUsersData;
    }

    public AccountUidResponse getLinearProducts() {
        return linearProducts;
    }

    public void setLinearProducts(AccountUidResponse linearProducts) {
        this.linearProducts = linearProducts;
    }

    public AccountUidResponse getTvodProducts() {
        return tvodProducts;
    }

    public void setTvodProducts(AccountUidResponse tvodProducts) {
        this.tvodProducts = tvodProducts;
    }

    /**
     * Strings become empty and most objects become null; crmSitesInfo, balanceInfo,
     * defaultUsersData and currentAccountIndex keep their values. After this, setProducts starts
     * again from fresh containers.
     */
    public void clearAllData()
    {
        userID = "";
        tokenSession = "";
        accountStatus = "";
        dorsafenToken = "";
        products = null;
        linearProducts = null;
        tvodProducts = null;
        deviceInitialization = null;
        bookmarks = null;
        contextServiceInfo = null;
        loginInfo = null;
        accountArray = null;
        account = null;
    }

    /**
     * Returns the explicit account when it is non-empty, otherwise the list entry at
     * currentAccountIndex, and "" when the list is missing or that entry is null. With list [A,
     * B], index 1 and no explicit account, it returns B; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public String getCurrentAccount() {
        if(getAccountsArray()!=null && getAccountsArray().get(currentAccountIndex )!= null)
        {
            if(account!= null && !account.equals(""))
                return account;
            else
                return getAccountsArray().get(currentAccountIndex );
        }
            return "";
    }

    public void setCrmSitesInfo(CrmData crmInfo){
       this.crmSitesInfo = crmInfo;
    }

    /**
     * There is no range check here; the index must fit accountArray before getCurrentAccount is
     * called.
     */
    public void setCurrentAccountIndex(int index) {
        currentAccountIndex = index;
    }

    public void setBalanceInfo(AccountsArrayInfo info)
    {
        balanceInfo = info;
    }

    public AccountsArrayInfo getBalanceInfo()
    {
        return balanceInfo;
    }
}
