package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;

/**
 * Realm row for one play log that could not be sent (no network or no Israeli IP). It waits in
 * the queue until LaunchAndLoginService sends it and deletes it by id.
 */
public class OfflineLoggerItem extends RealmObject {
    private long id;
    private String accountNumber;
    private String eventId;
    private String param1;
    private String assetID;
    private String assetName;
    private String phone;

    public OfflineLoggerItem() {
    }

    /**
     * The id is left 0; DBOfflineDataManager gives the stored row the next free id.
     */
    public OfflineLoggerItem(String accountNumber, String eventId, String param1, String assetID, String assetName, String phone) {
        this.accountNumber = accountNumber;
        this.eventId = eventId;
        this.param1 = param1;
        this.assetID = assetID;
        this.assetName = assetName;
        this.phone = phone;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getAssetID() {
        return assetID;
    }

    public void setAssetID(String assetID) {
        this.assetID = assetID;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
