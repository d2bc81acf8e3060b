/*
 * Groups a token, a session token and a list of account strings, each null until set and stored
 * exactly as given.
 */
package il.velriza.tricom.login.POJO;

import java.util.ArrayList;

public class UserLoginAccount {

    private String token;
    private String tokenSession;
    private ArrayList<String> accountsArr;


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenSession() {
        return tokenSession;
    }

    public void setTokenSession(String tokenSession) {
        this.tokenSession = tokenSession;
    }

    /**
     * The stored list itself is returned, so edits made by a caller change this object's contents.
     */
    public ArrayList<String> getAccountsArr() {
        return accountsArr;
    }

    public void setAccountsArr(ArrayList<String> accountsArr) {
        this.accountsArr = accountsArr;
    }
}
