package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Host GetDefaultUsersData answer: {"status":"1", "message", "data":{"users":[...], "client":{...}}}.
 * users[0] is the anonymous user the app signs on with; client carries the platform id and the
 * head-end request templates for single nodes and editorials.
 */
public class UsersDefaultData {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Success is the host's status "1"; a missing status is failure.
     */
    public boolean isSuccess() {
        return ResponseInfo.SUCCESS.equals(status);
    }

    public static class Data {

        @Expose
        @SerializedName("users")
        private ArrayList<User> users = new ArrayList<>();

        @Expose
        @SerializedName("client")
        private Client client;

        public ArrayList<User> getUsers() {
            return users;
        }

        public Client getClient() {
            return client;
        }
    }

    public static class User {

        @Expose
        @SerializedName("billingAccountNumber")
        private String billingAccountNumber;

        @Expose
        @SerializedName("password")
        private String password;

        public String getBillingAccountNumber() {
            return billingAccountNumber;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class Client {

        @Expose
        @SerializedName("PlatformID")
        private String platformID;

        /**
         * Metadata request template for nodes, with the GD node-id and unix-time placeholders.
         */
        @Expose
        @SerializedName("UAVRequestNode")
        private String uavRequestNode;

        /**
         * Metadata request template for editorials, with the same placeholders.
         */
        @Expose
        @SerializedName("UAVRequestEditorials")
        private String uavRequestEditorials;

        public String getPlatformID() {
            return platformID;
        }

        public String getUAVRequestNode() {
            return uavRequestNode;
        }

        public String getUAVRequestEditorials() {
            return uavRequestEditorials;
        }
    }
}
