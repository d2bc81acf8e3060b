package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;

/**
 * Realm row for offline mode. DBOfflineDataManager always uses id 1 and keeps the bottom bar
 * universes as JSON text, in the shape OfflineJsonHandler.createUniverseArrayJSONObject gives.
 */
public class UniverseArrayItems extends RealmObject {
    private long id;
    private String universeArray;

    public UniverseArrayItems() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUniverseArray() {
        return universeArray;
    }

    public void setUniverseArray(String universeArray) {
        this.universeArray = universeArray;
    }
}
