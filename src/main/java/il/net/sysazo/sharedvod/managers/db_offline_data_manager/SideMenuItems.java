package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;

/**
 * Realm row for offline mode. DBOfflineDataManager always uses id 1 and keeps the side menu
 * entries as JSON text, in the shape OfflineJsonHandler.createSideMenuArrayJSONObject gives.
 */
public class SideMenuItems extends RealmObject {
    private long id;
    private String sideMenuItems;

    public SideMenuItems() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSideMenuItems() {
        return sideMenuItems;
    }

    public void setSideMenuItems(String sideMenuItems) {
        this.sideMenuItems = sideMenuItems;
    }
}
