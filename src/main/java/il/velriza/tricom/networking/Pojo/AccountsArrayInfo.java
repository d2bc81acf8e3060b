/*
 * Gson-mapped holder for the per-account answer; every value, balance included, is kept as the
 * string the host sent.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Host userLoginInfoBalanceStatus answer: {"status":"1", "message", "data":[{"accountNumber",
 * "accountStatus", "balance"}]}, one entry per account asked about.
 */
public class AccountsArrayInfo {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("data")
    private ArrayList<Account> data;

    /**
     * Returns the raw status only; unlike the head-end answers, this class has no success test, so
     * callers compare the status themselves.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Null when the answer has no data field, since Gson leaves a missing field unset.
     */
    public ArrayList<Account> getData() {
        return data;
    }

    public static class Account {

        @Expose
        @SerializedName("accountNumber")
        private String accountNumber;

        @Expose
        @SerializedName("accountStatus")
        private String accountStatus;

        @Expose
        @SerializedName("balance")
        private String balance;

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getAccountStatus() {
            return accountStatus;
        }

        public String getBalance() {
            return balance;
        }
    }
}
